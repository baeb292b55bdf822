/*
 * Progress toward an upgrade as a count out of a total. Both default to 0, so check total before
 * dividing.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UpgradeProgress : Serializable {

    @SerializedName("progress")
    var progress: Int = 0

    @SerializedName("total")
    var total: Int = 0
}

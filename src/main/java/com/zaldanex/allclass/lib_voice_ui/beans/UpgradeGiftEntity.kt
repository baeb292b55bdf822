/*
 * Describes an upgrade gift read from JSON, where each SerializedName key maps to its Kotlin
 * property. Fields not present in the data keep their initial values, such as 0 or null.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpgradeGiftEntity : Serializable {
    var id: Long = 0
    @SerializedName("red_rand")
    var redRand: RandomRedInfo? = null

    @SerializedName("st")
    var status: Int = 0

    @SerializedName("upgrade_lvl")
    var lvl: Int = 0

    @SerializedName("upgrade_progress")
    var upgradeProgressInfo: UpgradeProgress? = null
}

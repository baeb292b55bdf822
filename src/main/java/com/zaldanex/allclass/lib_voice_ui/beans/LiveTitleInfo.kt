/*
 * Gson-mapped holder for one title string read from the JSON key "title".
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LiveTitleInfo {
    @SerializedName("title")
    var titleName: String? = ""
}

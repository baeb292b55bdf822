/*
 * Gson bean pairing a template name with a string id, both nullable.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LiveTemplateInfo {
    @SerializedName("name")
    var templateName: String? = ""

    @SerializedName("id")
    var templateId: String? = ""

}

/*
 * Gson-mapped topic id and name; both start as empty strings but are nullable, so a JSON null can
 * clear them.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LiveTopicInfo {
    @SerializedName("topic_id")
    var topicId: String? = ""

    @SerializedName("topic_name")
    var topicName: String? = ""
}

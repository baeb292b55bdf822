/*
 * Gson bean for live setup data: the user, title, cover and topic as nullable strings, plus lists
 * of templates, titles and topics.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class LivePrepareInfo {
    @SerializedName("pfid")
    var userId: String? = ""

    @SerializedName("title")
    var liveTitle: String? = ""

    @SerializedName("liveimg")
    var liveCover: String? = ""

    @SerializedName("topicid")
    var topicId: String? = ""

    @SerializedName("topicname")
    var topicName: String? = ""

    /**
     * Read from room_template_own; it is null, not empty, when the key is missing.
     */
    @SerializedName("room_template_own")
    var templateList: List<LiveTemplateInfo>? = null

    @SerializedName("title_pool")
    var titleList: List<LiveTitleInfo>? = null

    @SerializedName("topic_list")
    var topicList: List<LiveTopicInfo>? = null

}

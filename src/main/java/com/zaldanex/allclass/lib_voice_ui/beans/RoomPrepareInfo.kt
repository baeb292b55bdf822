/*
 * Gson-mapped data for preparing a live room: anchor id, cover, title, topic tag, push text, and
 * lists of tags, owned templates and title suggestions.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.EveryoneTalkingBean
import java.io.Serializable

class RoomPrepareInfo:Serializable {
    /**
     * The key "pfid" fills anchorId.
     */
    @SerializedName("pfid")
    var anchorId:String?=null

    @SerializedName("cover")
    var liveCover:String?=null

    @SerializedName("title")
    var liveTitle:String?=null

    @SerializedName("tag_name")
    var topicName:String?=null

    /**
     * Unlike the other strings here, tagId starts as an empty string rather than null.
     */
    @SerializedName("tag_id")
    var tagId:String?=""

    @SerializedName("push_text")
    var pushText:String?=null

    @SerializedName("tag_list")
    var roomTagList: List<RoomTagInfo>?=null

    @SerializedName("room_template_own")
    var roomTemplateOwn:List<RoomTemplate>?=null

    @SerializedName("title_pool")
    var titlePool: List<EveryoneTalkingBean>?=null
}

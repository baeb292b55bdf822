/*
 * Extends BaseRoomInfo with the room fields used on the home page, mapping JSON keys to other
 * property names through SerializedName.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

/**
 * 首页房间信息
 */
open class HomeRoomInfo : BaseRoomInfo() {
    var popularity: Long = 0L// 人气值
    @SerializedName("medal_icon")
    var rightTopIcon: String? = null// 右上角的icon
    @SerializedName("head_list")
    var headList: ArrayList<String>? = null// room head list
    var tag: RoomTagInfo? = null
    /**
     * liveId and liveKey default to empty strings rather than null.
     */
    @SerializedName("live_id")
    var liveId: String = ""
    @SerializedName("live_key")
    var liveKey: String = ""
    /**
     * 空间模板类型，0为默认模板
     */
    @SerializedName("room_template_type")
    var templateType: Int = 0

    /**
     * 多人视频连线的信息配置
     */
    @SerializedName("trtc")
    var rtcConf: RoomRTCConf? = null

    /**
     * 房间名称前的标签背景信息
     */
    @SerializedName("title_tag")
    var titleTag: RichTextUIItem? = null
}

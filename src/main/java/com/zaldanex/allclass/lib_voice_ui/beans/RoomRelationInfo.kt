/*
 * Carries the current user's permission and relation flags for a room as integers, each left at 0
 * when its key is missing.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RoomRelationInfo : Serializable{
    // 权限相关
    @SerializedName("is_room_sign_anchor")  // 签约家族
    var isGuildAnchor: Int = 0
    @SerializedName("is_room_manager")      // 房间管理员
    var isRoomAdmin: Int = 0
    @SerializedName("room_mute_status")     // 房间内的禁言
    var roomMuteStatus: Int = 0
    @SerializedName("loud_mute_status")     // 频道内的禁言
    var loudMuteStatus: Int = 0

    // 关系相关
    @SerializedName("all_mute_status")   // 房间全麦
    var allMuteStatus: Int = 0
    @SerializedName("follow_status")     // 关注状态
    var followStatus: Int = 0
}

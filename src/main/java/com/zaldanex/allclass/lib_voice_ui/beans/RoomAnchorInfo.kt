/*
 * Serializable room state parsed by Gson: anchor, owner, top-three contributors, hour rank, room,
 * guard, link-mic and RTC config, red pay status, daily task, relation and battle info. Nested
 * objects stay null when their key is absent, while tagHistory starts as a new RoomTagHistory.
 * Java serialization of this object fails if any non-null nested value is not Serializable.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RoomRTCConf
import java.io.Serializable

class RoomAnchorInfo : Serializable {
    //获取最新房间主播信息
    @SerializedName("anchor")
    var anchorInfo: AnchorInfo? = null

    //房主信息
    @SerializedName("user")
    var userInfo: UserInfo? = null

    /**
     * 财富排行top3
     */
    @SerializedName("income_live_rank3")
    var rankTopThree: List<ContributeTopInfo>? = null

    @SerializedName("hour_rank")
    var hourListInfo //小时榜
            : HourListInfo? = null

    @SerializedName("room")
    var roomInfo //房间公告 、守护团标题信息
            : RoomInfo? = null

    @SerializedName("guard")
    //守护团信息
    var guardInfo: GuardGroupInfo? = null
    /**
     * officialNotice has no SerializedName, so Gson matches the key officialNotice as written.
     */
    var officialNotice //全站广播信息
            : OfficialNoticeInfo? = null

    //连麦信息
    @SerializedName("link_mic")
    var rtcInfo: RoomRTCInfo? = null

    /**
     * RTC房间信息
     */
    @SerializedName("trtc")
    var rtcConf: RoomRTCConf? = null

    /**
     * redPaySt is an Int read from red_pay_st and is 0 when absent.
     */
    @SerializedName("red_pay_st")
    var redPaySt = 0

    /**
     * 日常任务进度
     */
    @SerializedName("task")
    var dailyTask: DialyTaskInRoomEntity? = null

    @SerializedName("relation")
    //是否可以主动找陪玩
    var relationInfo: RoomRelationInfo? = null

    @SerializedName("battle")
    //猫狗大战房间信息
    var catDogBattle: RoomCatDogInfo? = null
    /**
     * tagHistory is set at construction, but Gson replaces it when the JSON has a tagHistory key,
     * even with an explicit null.
     */
    var tagHistory = RoomTagHistory()
}

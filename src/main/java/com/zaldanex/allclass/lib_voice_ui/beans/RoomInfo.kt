/*
 * Room details that add Gson-mapped counts, popularity, theme, income, share, notice and welcome
 * data on top of RoomEntity. Some values arrive twice in different forms.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.RoomEntity
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomChatEntity

/**
 * 房间信息
 *
 */
class RoomInfo:RoomEntity() {

    // 用户总数
    @SerializedName("user_total_p")
    var userTotalCount:Int = 0

    // 在线用户数
    @SerializedName("user_cnt_p")
    var userOnlineCount:Int = 0

    // 人气值
    @SerializedName("popularity")
    var popularity:Long = 0L

    // 直播间背景图
    @SerializedName("bgi_url")
    var themeUrl:String?=null

    //礼物收益
    @SerializedName("income_live")
    var totalIncome:Long=0

    //分享信息
    @SerializedName("share")
    var share:ShareEntity?=null

    /**
     * Under the key "bgi" is the list of available themes, while themeUrl under "bgi_url" is the
     * single current background.
     */
    @SerializedName("bgi")
    var themeList:List<RoomThemeInfo>?= null

    /**房间公告*/
    @SerializedName("notice")
    var roomNotice:String?=""

    /**房间打赏排行榜地址*/
    @SerializedName("donate_rank_url")
    var donate_rank_url:String?=""

    /**
     * Structured welcome words. welcomeWordsStr below carries a separate plain string form.
     */
    @SerializedName("welcome_words")
    var anchorWelcomeWords: AnchorWelcomeWords?=null

    @SerializedName("welcome_words_str")
    var welcomeWordsStr:String?=null

    /**直播状态*/
    @SerializedName("live_state")
    var liveState:Int=0

    /**暂态*/
    @SerializedName("temporarily_status")
    var temporarilyStatus:Long=0

    @SerializedName("room_template_type")
    var templateType:Int=0

    /**
     * Reuses the chat entity type, so the system welcome arrives already shaped like a chat
     * message.
     */
    @SerializedName("system_welcome_msg")
    var systemWelcomeMsg:RoomChatEntity?=null

}

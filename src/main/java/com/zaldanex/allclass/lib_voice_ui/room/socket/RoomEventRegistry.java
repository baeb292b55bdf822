/*
 * Turns the event-name string carried by a room socket message into the class that the message's
 * payload should become. Each name is a private string constant, and the static map built once at
 * class load pairs each of those constants with a class from the socket, RTC or task event beans.
 * Callers pass the received name to getEventClass and get back the class, or null for a name the
 * map lacks. Nothing here parses payloads; the class only answers the lookup, so adding a new
 * event means adding a constant and a matching pair to the map.
 */
package com.zaldanex.allclass.lib_voice_ui.room.socket;

import com.zaldanex.allclass.lib_voice_ui.beans.event.IMEventTaskCount;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAnchorBroadcast;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarEnterRoom;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarGiftClear;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarUpdateInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventBalanceUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventBlackBoardHide;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventBlackBoardShow;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventBossSeatUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventCatDogInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventChatSquare;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventGameMatchFail;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventHostSeatUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLotteryLookTime;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLuckyWheelNotice;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLuckyWheelNotify;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventMakeFriendStepUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventMatchResultInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventOfficialNotice;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventPendant;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRedPacketList;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRenQiUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomAdminMsg;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomAdminUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomAnnouncement;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomBackground;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomClose;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomGuardUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomHistorySay;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomHourRank;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomInfoUpdate;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomMsgReject;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPublicNotice;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomSay;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomSystemNotice;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomUserJoin;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoombanner;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventSeatHatUpgrade;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventUpdateTitle;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventAcceptRTCApply;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventApplyJoinRTC;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventApplyRTCCount;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionKick;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionMute;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionUnMute;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCAnchorList;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCAvatarAnchorList;
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRejectRTCApply;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All state and the lookup are static. The event names are exact, case-sensitive keys, so "Join",
 * or "join" with a trailing space, is not found.
 */
public final class RoomEventRegistry {

    // join 用户进入房间
    private static final String EVENT_JOIN = "join";

    // say 房间内聊天
    private static final String EVENT_SAY = "say";

    // say_img_msg 房间内聊天，包含图片
    private static final String EVENT_SAY_IMG_MSG = "say_img_msg";

    // history_say 房间内历史消息
    private static final String EVENT_HISTORY_SAY = "history_say";

    // room_broadcast 房间内主播广播
    private static final String EVENT_ROOM_BROADCAST = "room_broadcast";

    // system_msg 系统广播
    private static final String EVENT_SYSTEM_MSG = "system_msg";

    // item 礼物广播
    private static final String EVENT_ITEM = "item";

    // roombanner 房间横幅
    private static final String EVENT_ROOMBANNER = "roombanner";

    // redpacket_list 房间内红包列表
    private static final String EVENT_REDPACKET_LIST = "redpacket_list";

    // close 已关闭房间
    private static final String EVENT_CLOSE = "close";

    // msg_reject 聊天消息被拒绝
    private static final String EVENT_MSG_REJECT = "msg_reject";

    // admin 房间管理员消息
    private static final String EVENT_ADMIN = "admin";

    // audiolive_joinlive_req 申请连麦
    private static final String EVENT_AUDIOLIVE_JOINLIVE_REQ = "audiolive_joinlive_req";

    // audiolive_joinlive_accept 同意连麦
    private static final String EVENT_AUDIOLIVE_JOINLIVE_ACCEPT = "audiolive_joinlive_accept";

    // audiolive_joinlive_reject 拒绝连麦
    private static final String EVENT_AUDIOLIVE_JOINLIVE_REJECT = "audiolive_joinlive_reject";

    // audiolive_waiting_usernum 申请连麦用户数量
    private static final String EVENT_AUDIOLIVE_WAITING_USERNUM = "audiolive_waiting_usernum";

    // audiolive_manager_kick 踢出麦位
    private static final String EVENT_AUDIOLIVE_MANAGER_KICK = "audiolive_manager_kick";

    // audiolive_manager_mute 禁言
    private static final String EVENT_AUDIOLIVE_MANAGER_MUTE = "audiolive_manager_mute";

    // audiolive_manager_unmute 解除禁言
    private static final String EVENT_AUDIOLIVE_MANAGER_UNMUTE = "audiolive_manager_unmute";

    // avatar_room_livelist 主播列表
    private static final String EVENT_AVATAR_ROOM_LIVELIST = "avatar_room_livelist";

    // avatar_entroom_updateonline 用户进房
    private static final String EVENT_AVATAR_ENTROOM_UPDATEONLINE = "avatar_entroom_updateonline";

    // update_avatar_info 主播更新信息
    private static final String EVENT_UPDATE_AVATAR_INFO = "update_avatar_info";

    // avatarroom_clear_stage_gift 清除台上礼物
    private static final String EVENT_AVATARROOM_CLEAR_STAGE_GIFT = "avatarroom_clear_stage_gift";

    // audiolive_livelist 连麦主播列表
    private static final String EVENT_AUDIOLIVE_LIVELIST = "audiolive_livelist";

    // audiolive_blackboard_display 黑板显示
    private static final String EVENT_AUDIOLIVE_BLACKBOARD_DISPLAY = "audiolive_blackboard_display";

    // audiolive_blackboard_hidden 黑板隐藏
    private static final String EVENT_AUDIOLIVE_BLACKBOARD_HIDDEN = "audiolive_blackboard_hidden";

    // audiolive_display_notice 房间公告
    private static final String EVENT_AUDIOLIVE_DISPLAY_NOTICE = "audiolive_display_notice";

    // room_hour_rank 小时榜
    private static final String EVENT_ROOM_HOUR_RANK = "room_hour_rank";

    // room_update_info 房间更新信息
    private static final String EVENT_ROOM_UPDATE_INFO = "room_update_info";

    // anchor_bgi 房间更新背景
    private static final String EVENT_ANCHOR_BGI = "anchor_bgi";

    // room_manager_entrance 房间管理员更新
    private static final String EVENT_ROOM_MANAGER_ENTRANCE = "room_manager_entrance";

    // room_popularity 房间人气更新
    private static final String EVENT_ROOM_POPULARITY = "room_popularity";

    // room_update_guard_users 房间守护更新
    private static final String EVENT_ROOM_UPDATE_GUARD_USERS = "room_update_guard_users";

    // lucky_turntable 幸运转盘
    private static final String EVENT_LUCKY_TURNTABLE = "lucky_turntable";

    // gift_send 房间礼物
    private static final String EVENT_GIFT_SEND = "gift_send";

    // audiolive_game_control 交友环节更新
    private static final String EVENT_AUDIOLIVE_GAME_CONTROL = "audiolive_game_control";

    // audiolive_boss_update 老板位更新
    private static final String EVENT_AUDIOLIVE_BOSS_UPDATE = "audiolive_boss_update";

    // audiolive_compere_update 房间主持人更新
    private static final String EVENT_AUDIOLIVE_COMPERE_UPDATE = "audiolive_compere_update";

    // audiolive_publish_choose 匹配结果
    private static final String EVENT_AUDIOLIVE_PUBLISH_CHOOSE = "audiolive_publish_choose";

    // audiolive_notice_match_fail 匹配不上
    private static final String EVENT_AUDIOLIVE_NOTICE_MATCH_FAIL = "audiolive_notice_match_fail";

    // audio_square 聊天室广场
    private static final String EVENT_AUDIO_SQUARE = "audio_square";

    // announcement 房间公告
    private static final String EVENT_ANNOUNCEMENT = "announcement";

    // turntable_grand_prize 广播中奖信息
    private static final String EVENT_TURNTABLE_GRAND_PRIZE = "turntable_grand_prize";

    // live_anchor_warning 主播警告通知
    private static final String EVENT_LIVE_ANCHOR_WARNING = "live_anchor_warning";

    // cat_food_task_cnt 任务通知
    private static final String EVENT_CAT_FOOD_TASK_CNT = "cat_food_task_cnt";

    // title_update 标题更新
    private static final String EVENT_TITLE_UPDATE = "title_update";

    // balance_update 余额更新
    private static final String EVENT_BALANCE_UPDATE = "balance_update";

    // pendant 挂件更新
    private static final String EVENT_PENDANT = "pendant";

    // lottery_look_time 抽奖时间
    private static final String EVENT_LOTTERY_LOOK_TIME = "lottery_look_time";

    // big_battle 猫狗大战
    private static final String EVENT_BIG_BATTLE = "big_battle";

    // agentroom_hat_upgrade 麦位帽子升级
    private static final String EVENT_AGENTROOM_HAT_UPGRADE = "agentroom_hat_upgrade";

    /**
     * Static initializers run in textual order, so INSTANCE exists before EVENT_CLASSES is filled;
     * the lookup uses only the static map, so this order has no effect on results.
     */
    public static final RoomEventRegistry INSTANCE = new RoomEventRegistry();

    /**
     * Built once with Kotlin's mutableMapOf from to() pairs, which gives a LinkedHashMap that
     * keeps insertion order. Each event-name constant above appears exactly once as a key, but
     * classes repeat: say and say_img_msg both resolve to IMEventRoomSay, and item and gift_send
     * both resolve to IMEventRoomPresentGift, so one class is used for both kinds of message. If a
     * key were listed twice, the later pair would silently replace the earlier one, so a new entry
     * needs a name not already present.
     */
    private static final Map<String, Class<? extends Object>> EVENT_CLASSES = MapsKt.mutableMapOf(TuplesKt.to(EVENT_JOIN, IMEventRoomUserJoin.class), TuplesKt.to(EVENT_SAY, IMEventRoomSay.class), TuplesKt.to(EVENT_SAY_IMG_MSG, IMEventRoomSay.class), TuplesKt.to(EVENT_HISTORY_SAY, IMEventRoomHistorySay.class), TuplesKt.to(EVENT_ROOM_BROADCAST, IMEventAnchorBroadcast.class), TuplesKt.to(EVENT_SYSTEM_MSG, IMEventRoomSystemNotice.class), TuplesKt.to(EVENT_ITEM, IMEventRoomPresentGift.class), TuplesKt.to(EVENT_ROOMBANNER, IMEventRoombanner.class), TuplesKt.to(EVENT_REDPACKET_LIST, IMEventRedPacketList.class), TuplesKt.to(EVENT_CLOSE, IMEventRoomClose.class), TuplesKt.to(EVENT_MSG_REJECT, IMEventRoomMsgReject.class), TuplesKt.to(EVENT_ADMIN, IMEventRoomAdminMsg.class), TuplesKt.to(EVENT_AUDIOLIVE_JOINLIVE_REQ, IMEventApplyJoinRTC.class), TuplesKt.to(EVENT_AUDIOLIVE_JOINLIVE_ACCEPT, IMEventAcceptRTCApply.class), TuplesKt.to(EVENT_AUDIOLIVE_JOINLIVE_REJECT, IMEventRejectRTCApply.class), TuplesKt.to(EVENT_AUDIOLIVE_WAITING_USERNUM, IMEventApplyRTCCount.class), TuplesKt.to(EVENT_AUDIOLIVE_MANAGER_KICK, IMEventRTCActionKick.class), TuplesKt.to(EVENT_AUDIOLIVE_MANAGER_MUTE, IMEventRTCActionMute.class), TuplesKt.to(EVENT_AUDIOLIVE_MANAGER_UNMUTE, IMEventRTCActionUnMute.class), TuplesKt.to(EVENT_AUDIOLIVE_LIVELIST, IMEventRTCAnchorList.class), TuplesKt.to(EVENT_AVATAR_ROOM_LIVELIST, IMEventRTCAvatarAnchorList.class), TuplesKt.to(EVENT_AVATAR_ENTROOM_UPDATEONLINE, IMEventAvatarEnterRoom.class), TuplesKt.to(EVENT_UPDATE_AVATAR_INFO, IMEventAvatarUpdateInfo.class), TuplesKt.to(EVENT_AVATARROOM_CLEAR_STAGE_GIFT, IMEventAvatarGiftClear.class), TuplesKt.to(EVENT_AUDIOLIVE_BLACKBOARD_DISPLAY, IMEventBlackBoardShow.class), TuplesKt.to(EVENT_AUDIOLIVE_BLACKBOARD_HIDDEN, IMEventBlackBoardHide.class), TuplesKt.to(EVENT_AUDIOLIVE_DISPLAY_NOTICE, IMEventRoomPublicNotice.class), TuplesKt.to(EVENT_ROOM_HOUR_RANK, IMEventRoomHourRank.class), TuplesKt.to(EVENT_ROOM_UPDATE_INFO, IMEventRoomInfoUpdate.class), TuplesKt.to(EVENT_ANCHOR_BGI, IMEventRoomBackground.class), TuplesKt.to(EVENT_ROOM_MANAGER_ENTRANCE, IMEventRoomAdminUpdate.class), TuplesKt.to(EVENT_ROOM_UPDATE_GUARD_USERS, IMEventRoomGuardUpdate.class), TuplesKt.to(EVENT_LUCKY_TURNTABLE, IMEventLuckyWheelNotify.class), TuplesKt.to(EVENT_GIFT_SEND, IMEventRoomPresentGift.class), TuplesKt.to(EVENT_AUDIOLIVE_GAME_CONTROL, IMEventMakeFriendStepUpdate.class), TuplesKt.to(EVENT_AUDIOLIVE_BOSS_UPDATE, IMEventBossSeatUpdate.class), TuplesKt.to(EVENT_AUDIOLIVE_COMPERE_UPDATE, IMEventHostSeatUpdate.class), TuplesKt.to(EVENT_AUDIOLIVE_NOTICE_MATCH_FAIL, IMEventGameMatchFail.class), TuplesKt.to(EVENT_AUDIOLIVE_PUBLISH_CHOOSE, IMEventMatchResultInfo.class), TuplesKt.to(EVENT_AUDIO_SQUARE, IMEventChatSquare.class), TuplesKt.to(EVENT_ANNOUNCEMENT, IMEventRoomAnnouncement.class), TuplesKt.to(EVENT_TURNTABLE_GRAND_PRIZE, IMEventLuckyWheelNotice.class), TuplesKt.to(EVENT_LIVE_ANCHOR_WARNING, IMEventOfficialNotice.class), TuplesKt.to(EVENT_CAT_FOOD_TASK_CNT, IMEventTaskCount.class), TuplesKt.to(EVENT_TITLE_UPDATE, IMEventUpdateTitle.class), TuplesKt.to(EVENT_BALANCE_UPDATE, IMEventBalanceUpdate.class), TuplesKt.to(EVENT_PENDANT, IMEventPendant.class), TuplesKt.to(EVENT_ROOM_POPULARITY, IMEventRenQiUpdate.class), TuplesKt.to(EVENT_LOTTERY_LOOK_TIME, IMEventLotteryLookTime.class), TuplesKt.to(EVENT_BIG_BATTLE, IMEventCatDogInfo.class), TuplesKt.to(EVENT_AGENTROOM_HAT_UPGRADE, IMEventSeatHatUpgrade.class));

    /**
     * Private, so INSTANCE is the only instance.
     */
    private RoomEventRegistry() {

    }

    /**
     * Returns the class registered for eventType through a plain map get, or null when the name is
     * absent, so callers must check for null before parsing or instantiating anything. Matching is
     * exact and case-sensitive: "Say" and " say" both return null.
     */
    @Nullable
    public static Class<? extends Object> getEventClass(@NotNull String eventType) {
        // Examples: "say_img_msg" returns IMEventRoomSay.class, the same as "say".
        // "audiolive_display_notice" returns IMEventRoomPublicNotice.class while "announcement"
        // returns IMEventRoomAnnouncement.class, even though both constants carry the same
        // description. "lucky_turntable" gives IMEventLuckyWheelNotify.class and
        // "turntable_grand_prize" gives IMEventLuckyWheelNotice.class. A name such as
        // "unknown_event" gives null.
        return EVENT_CLASSES.get(eventType);
    }
}

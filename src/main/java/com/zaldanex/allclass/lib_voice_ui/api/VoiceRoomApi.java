/*
 * Declares the HTTP contract the voice-room client uses for room settings, starting and ending a
 * live, mic-slot control, moderation, gifts and bag items, red packets and lotteries, background
 * music, avatars, mystery boxes and home-page blocks. Retrofit builds the implementation from the
 * annotations. POST methods send their arguments as URL-encoded form fields, and GET methods
 * append them as query parameters. Each method returns an RxJava Single wrapping the server's
 * HttpResult envelope. The interface holds no state and imposes no call order between methods.
 * Every method tags its request with a Domain header whose value is API, USER or EVENT.
 */
package com.zaldanex.allclass.lib_voice_ui.api;

import com.zaldanex.allclass.lib_common.beans.PageHead;
import com.zaldanex.allclass.lib_common.beans.PluginEntity;
import com.zaldanex.allclass.lib_common.beans.base.HttpResult;
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarGiftInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserList;
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskEntity;
import com.zaldanex.allclass.lib_voice_ui.beans.ExchangePageBean;
import com.zaldanex.allclass.lib_voice_ui.beans.FollowStatus;
import com.zaldanex.allclass.lib_voice_ui.beans.FriendRoomApplyInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.GuardUserList;
import com.zaldanex.allclass.lib_voice_ui.beans.HomeBoxPageBean;
import com.zaldanex.allclass.lib_voice_ui.beans.IncomeRecordEntity;
import com.zaldanex.allclass.lib_voice_ui.beans.LastTicketsData;
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryResult;
import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList;
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserList;
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RandomGiftList;
import com.zaldanex.allclass.lib_voice_ui.beans.RecordEndInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RedLimitBean;
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketRankUser;
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketResult;
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomBagUseResult;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftList;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftTab;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomIncomeInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSetupInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.SearchUserInfo;
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAwardEntity;
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo;
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData;
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockEntity;
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab;

import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit creates the implementation, so every method here is only a declaration. Each Single is
 * cold: nothing goes over the network until it is subscribed, and subscribing twice sends the
 * request twice. A non-2xx status arrives as an error on the Single rather than as an HttpResult.
 * The JetBrains NotNull and Nullable marks are hints for callers and Kotlin; Retrofit does not
 * check them at runtime.
 */
public interface VoiceRoomApi {

    //********* room_setting *********//

    /**
     * 开启或关闭房间青少年模式
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/user/sys_setting/set")
    @NotNull
    Single<HttpResult<Object>> setYoungMode(@Field("young_st") int youngSt, @Field("young_pwd") @NotNull String youngPwd);
    //********* mic_manage *********//

    /**
     * 上下麦，麦序管理，邀请上麦，授权上麦，抱下麦
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/user_manager")
    @NotNull
    Single<HttpResult<Object>> setUserManager(@Field("type") int type, @Field("live_id") @NotNull String liveId, @Field("mic_position") int micPosition);

    /**
     * 踢人、管理、移除管理员、禁麦、
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/manager")
    @NotNull
    Single<HttpResult<Object>> setLiveManager(@Field("type") int type, @Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("mic_position") int micPosition);

    /**
     * Sends the long time value as its decimal text, so 1700000000L goes out as time=1700000000.
     * The reply is typed HttpResult<Object>, so callers can read only the envelope and not a typed
     * payload.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("event/daily_cat_food_task/chat_call")
    @NotNull
    Single<HttpResult<Object>> reportChatCall(@Field("time") long time);

    /**
     * 等待上麦
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/friend_room/waiting_list")
    @NotNull
    Single<HttpResult<FriendRoomApplyInfo>> getFriendRoomWaitingList(@Field("live_id") @NotNull String liveId);

    //********* live_room *********//
    /**
     * 全麦静麦
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/mute_all")
    @NotNull
    Single<HttpResult<Object>> muteAllMics(@Field("live_id") @Nullable String liveId, @Field("action") int action);
    /**
     * 好友组局游戏操作
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/friend_room/game_control")
    @NotNull
    Single<HttpResult<Object>> controlFriendRoomGame(@Field("live_id") @Nullable String liveId, @Field("cmd") int cmd, @Field("step_to") int stepTo);
    /**
     * 开始在线直播
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/anchor/live/start")
    @NotNull
    Single<HttpResult<RoomAnchorInfo>> startLive(@Field("tag_id") @NotNull String tagId, @Field("public") int publicValue, @Field("title") @NotNull String title, @Field("cover") @NotNull String cover, @Field("pushText") @Nullable String pushText, @Field("bl") @NotNull String bl, @Field("sdk") @NotNull String sdk, @Field("room_template_type") int roomTemplateType);

    /**
     * The giftId parameter is sent under the field name id, not gift_id. The bag_prod_id and cnt
     * values are written as decimal strings. micSelect is passed through as opaque text, with any
     * encoding of the chosen mics left to the caller.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/bag/use")
    @NotNull
    Single<HttpResult<RoomBagUseResult>> useBagItem(@Field("id") @NotNull String giftId, @Field("bag_prod_id") long bagProdId, @Field("t_pfid") @NotNull String tPfid, @Field("live_id") @NotNull String liveId, @Field("cnt") int cnt, @Field("mic_select") @NotNull String micSelect);

    /**
     * Fetches the claim ranking for a lottery by live_id and id alone. Unlike getRedpacketRanking,
     * it sends no sender_pfid.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lottery_system/receive_ranking")
    @NotNull
    Single<HttpResult<List<RedpacketRankUser>>> getLotteryRanking(@Field("live_id") @NotNull String liveId, @Field("id") @NotNull String id);

    /**
     * The float ratio is converted with its toString form, so 1.5f is sent as ratio=1.5. The icon
     * string is URL-encoded into the form body together with live_id.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/live/chat_room/say")
    @NotNull
    Single<HttpResult<Object>> sendChatMessage(@Field("live_id") @NotNull String liveId, @Field("icon") @NotNull String icon, @Field("ratio") float ratio);

    /**
     * 踢用户
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/manager/kick_user")
    @NotNull
    Single<HttpResult<RelationInfo>> kickRoomUser(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("action") int action);

    /**
     * 接受连麦
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/accept")
    @NotNull
    Single<HttpResult<Object>> acceptMicRequest(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("source") int source, @Field("mic_position") int micPosition);

    /**
     * 将用户从列表中删除
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/waiting_list/del_user")
    @NotNull
    Single<HttpResult<Object>> deleteWaitingUser(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("list_type") @NotNull String type);

    /**
     * Takes eight form fields, the widest request in this interface. The giftId parameter goes out
     * as id, and prodClickid is a long sent as decimal text. type and rp_price are plain ints
     * whose meaning is decided by the server.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/consume/send_gift")
    @NotNull
    Single<HttpResult<RoomGiftSendResult>> sendGift(@Field("live_id") @NotNull String liveId, @Field("anchor_pfid") @NotNull String anchorPfid, @Field("id") @NotNull String giftId, @Field("cnt") int cnt, @Field("type") int type, @Field("prod_clickid") long prodClickid, @Field("rp_price") int rpPrice, @Field("mic_select") @NotNull String micSelect);
    /**
     * 进入直播间
     */
    @Headers("Domain:API")
    @GET("voiceapp/room/enter")
    @NotNull
    Single<HttpResult<RoomAnchorInfo>> enterRoom(@Query("live_id") @NotNull String liveId, @Query("anchor_pfid") @NotNull String anchorPfid, @Query("bl") @NotNull String bl, @Query("from") @NotNull String from);

    /**
     * 更新直播标题、封面、分类信息
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/anchor/live/topic_change")
    @NotNull
    Single<HttpResult<Object>> changeLiveTopic(@Field("anchor_pfid") @NotNull String anchorPfid, @Field("live_id") @NotNull String liveId, @Field("tag_id") @NotNull String tagId, @Field("cover") @NotNull String cover, @Field("title") @NotNull String title
    );

    /**
     * A parameterless GET on the USER domain. Because it has no form fields it carries no
     * FormUrlEncoded mark, which Retrofit would reject on a method without any Field.
     */
    @Headers("Domain:USER")
    @GET("avatar/ticket_exchange/info")
    @NotNull
    Single<HttpResult<ExchangePageBean>> getTicketExchangeInfo();

    /**
     * avatar_id is an int, so an id such as 42 is sent as avatar_id=42 on the API domain. The
     * related avatar listing and exchange calls use the USER domain instead.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("avatar/user/use")
    @NotNull
    Single<HttpResult<Object>> useAvatar(@Field("avatar_id") int avatarId);

    /**
     * Only anchor_pfid is sent and no page field, unlike getMuteList and getKickUserList. The
     * PageHead wrapper returns the managers in one response.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/manager/list")
    @NotNull
    Single<HttpResult<PageHead<RelationInfoUserInfo>>> getRoomManagerList(@Field("anchor_pfid") @NotNull String anchorPfid);

    /**
     * As a GET, both arguments go into the query string, for example ?live_id=abc&page=1. There is
     * no request body.
     */
    @Headers("Domain:API")
    @GET("voiceapp/anchor/get_live_receive_gift_list")
    @NotNull
    Single<HttpResult<PageHead<IncomeRecordEntity>>> getLiveGiftIncomeList(@Query("live_id") @NotNull String liveId, @Query("page") int page);

    /**
     * Sends keyword, page and psize in the form body. For example, keyword "cat", page 2 and
     * pageSize 20 become keyword=cat&page=2&psize=20, and Retrofit URL-encodes the keyword.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/user/search")
    @NotNull
    Single<HttpResult<PageHead<SearchUserInfo>>> searchUser(@Field("keyword") @NotNull String keyword, @Field("page") int page, @Field("psize") int pageSize);

    /**
     * 麦位权限申请
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/waiver_req")
    @NotNull
    Single<HttpResult<Object>> requestMicWaiver(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId);

    /**
     * action is an int switch sent as a field. The reply carries a RelationInfo, as setRoomManager
     * and kickRoomUser also return, so callers can refresh the target's relation from one
     * response.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/manager/mute/set")
    @NotNull
    Single<HttpResult<RelationInfo>> setUserMute(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("action") int action);

    /**
     * Opening a red packet needs three identifiers: sender, room and packet. All three are sent as
     * form fields.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/redpacket/open")
    @NotNull
    Single<HttpResult<RedpacketResult>> openRedpacket(@Field("sender_pfid") @NotNull String senderPfid,
                                                            @Field("live_id") @NotNull String liveId,
                                                            @Field("redpacket_id") @NotNull String redpacketId);

    /**
     * A GET with no arguments, used to fetch the prepare data shown before startLive.
     */
    @Headers("Domain:API")
    @GET("voiceapp/anchor/live/prepare")
    @NotNull
    Single<HttpResult<RoomPrepareInfo>> getRoomPrepareInfo();
    /**
     * 领取猫粮任务奖励
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("event/daily_cat_food_task/get_prize")
    @NotNull
    Single<HttpResult<TaskAwardEntity>> receiveTaskPrize(@Field("task_id") int taskId);

    /**
     * Returns the room gift catalogue for live_id as a single RoomGiftList. getRoomBagList returns
     * bag contents as a list of RoomGiftTab instead.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/gift/list")
    @NotNull
    Single<HttpResult<RoomGiftList>> getRoomGiftList(@Field("live_id") @NotNull String liveId);

    /**
     * The form always has two fields: field carries the caller's string, and the int value is
     * always sent under the name sex. For field "sex" and value 1, the body is field=sex&sex=1.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/user/edit_info")
    @NotNull
    Single<HttpResult<Object>> editUserInfo(@Field("field") @NotNull String field, @Field("sex") int value);

    /**
     * Both fields are Nullable. Retrofit leaves a null Field out of the form body, so a null pfid
     * sends only live_id, and the server sees no to_pfid.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/friend_room/publish_choose")
    @NotNull
    Single<HttpResult<Object>> publishFriendRoomChoice(@Field("live_id") @Nullable String liveId, @Field("to_pfid") @Nullable String pfid);

    /**
     * Asks for a mic slot. micPosition is sent as an int under mic_position, next to the target's
     * to_pfid and the room's live_id.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/request")
    @NotNull
    Single<HttpResult<Object>> requestMic(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("mic_position") int micPosition);

    /**
     * 红包领取排名
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/redpacket/receive_ranking")
    @NotNull
    Single<HttpResult<List<RedpacketRankUser>>> getRedpacketRanking(@Field("sender_pfid") @NotNull String senderPfid, @Field("live_id") @NotNull String liveId,
                                                                          @Field("redpacket_id") @NotNull String packetId);
    /**
     * 红包限制配置
     */
    @Headers("Domain:API")
    @GET("voiceapp/redpacket/get_red_limit_config")
    @NotNull
    Single<HttpResult<RedLimitBean>> getRedLimitConfig();

    /**
     * 设置红包限制
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/redpacket/set_red_limit")
    @NotNull
    Single<HttpResult<Object>> setRedLimit(@Field("r_type") int rType);

    /**
     * A GET with no parameters that returns the background-music list as a plain List. The ids
     * this list supplies are what deleteBgm expects in its ids string.
     */
    @Headers("Domain:API")
    @GET("voiceapp/bgm/list")
    @NotNull
    Single<HttpResult<List<RoomSongInfo>>> fetchBgmList();

    /**
     * Sits on the USER domain. The int item id is sent under the field name id.
     */
    @FormUrlEncoded
    @Headers("Domain:USER")
    @POST("avatar/point_shop/exchange")
    @NotNull
    Single<HttpResult<Object>> exchangePointShopItem(@Field("id") int itemId);

    /**
     * Returns bag contents grouped as a list of RoomGiftTab for the given room. useBagItem then
     * consumes these entries.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/bag/list")
    @NotNull
    Single<HttpResult<List<RoomGiftTab>>> getRoomBagList(@Field("live_id") @NotNull String liveId);
    /**
     * 获取被禁麦的用户列表
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/manager/mute/list")
    @NotNull
    Single<HttpResult<PageHead<RelationInfoUserInfo>>> getMuteList(@Field("anchor_pfid") @NotNull String anchorPfid, @Field("page") int page);
    /**
     * 管理菜单数据
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/online_user/manage_data")
    @NotNull
    Single<HttpResult<ManageAuthInfo>> getManageAuthData(@Field("live_id") @NotNull String liveId, @Field("to_pfid") @NotNull String toPfid);

    /**
     * Grants or revokes room manager status for to_pfid, with action as the int switch. Like
     * setUserMute, it returns the updated RelationInfo.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/manager/set")
    @NotNull
    Single<HttpResult<RelationInfo>> setRoomManager(@Field("to_pfid") @NotNull String toPfid, @Field("live_id") @NotNull String liveId, @Field("action") int action);

    /**
     * A parameterless GET that returns the home tabs as a List<MixTab>.
     */
    @Headers("Domain:API")
    @GET("voiceapp/home/list/tag_list")
    @NotNull
    Single<HttpResult<List<MixTab>>> getMixTabList();

    /**
     * Sends num as an int on the USER domain. For num=5 the body is num=5, and the reply's
     * LastTicketsData carries the result.
     */
    @FormUrlEncoded
    @Headers("Domain:USER")
    @POST("avatar/exchange_ticket")
    @NotNull
    Single<HttpResult<LastTicketsData>> exchangeTickets(@Field("num") int num);

    /**
     * Both this GET and getLoopOnlineUserList put live_id in the query string rather than a form
     * body.
     */
    @Headers("Domain:API")
    @GET("voiceapp/avatar_room/get_gift_pile")
    @NotNull
    Single<HttpResult<List<AvatarGiftInfo>>> getAvatarGiftPile(@Query("live_id") @NotNull String liveId);

    @FormUrlEncoded
    @Headers("Domain:API")
    @POST
    @NotNull
    Single<HttpResult<List<MixBlockEntity>>> getMixBlocks(@Url @NotNull String url, @Field("sex") int sex);

    /**
     * Removes a user through voiceapp/room/live_kick with only live_id and to_pfid. Unlike
     * kickRoomUser, there is no action field and the payload is untyped.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/live_kick")
    @NotNull
    Single<HttpResult<Object>> kickLiveUser(@Field("live_id") @NotNull String liveId,
                                                  @Field("to_pfid") @NotNull String toPfid);

    /**
     * 关注主播
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/friend/follow")
    @NotNull
    Single<HttpResult<UserCardInfo>> followUser(@Field("be_pfid") @NotNull String bePfid, @Field("live_id") @NotNull String liveId, @Field("action") int action);

    /**
     * A GET on the USER domain with no arguments. It returns the current user's avatars as a
     * MyAvatarInfo.
     */
    @Headers("Domain:USER")
    @GET("avatar/user/have")
    @NotNull
    Single<HttpResult<MyAvatarInfo>> getMyAvatars();
    /**
     * 直播收益接口
     */
    @Headers("Domain:API")
    @GET("voiceapp/anchor/income_live")
    @NotNull
    Single<HttpResult<RoomIncomeInfo>> getLiveIncome(@Query("live_id") @NotNull String liveId
    );

    /**
     * 获取被踢用户列表
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/room/manager/kick_user/list")
    @NotNull
    Single<HttpResult<PageHead<RelationInfoUserInfo>>> getKickUserList(@Field("anchor_pfid") @NotNull String anchorPfid, @Field("page") int page);

    /**
     * 保存直播公告接口
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/anchor/write_notice")
    @NotNull
    Single<HttpResult<Object>> writeLiveNotice(@Field("live_id") @NotNull String liveId,
                                                     @Field("value") @Nullable String notice);
    /**
     * A parameterless GET on the USER domain that loads the mystery-box home page.
     */
    @Headers("Domain:USER")
    @GET("avatar/mystery_boxes/index")
    @NotNull
    Single<HttpResult<HomeBoxPageBean>> getMysteryBoxIndex();
    /**
     * 获取守护列表
     */
    @Headers("Domain:API")
    @GET("voiceapp/guard/online_info")
    @NotNull
    Single<HttpResult<GuardUserList>> getGuardOnlineList(@Query("live_id") @NotNull String liveId);

    /**
     * action is an int sent alongside live_id, and the server interprets its value. The reply has
     * no typed payload.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/mic_boss_switch")
    @NotNull
    Single<HttpResult<Object>> switchMicBoss(@Field("live_id") @NotNull String liveId,
                                          @Field("action") int action);
    /**
     * 拒绝用户上麦
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/reject")
    @NotNull
    Single<HttpResult<Object>> rejectMicRequest(@Field("to_pfid") @NotNull String toPfid,
                                                  @Field("live_id") @NotNull String liveId);
    /**
     * Both id and type are ints sent as form fields on the USER domain. For example, id=3 and type
     * 1 become id=3&type=1.
     */
    @FormUrlEncoded
    @Headers("Domain:USER")
    @POST("avatar/mystery_boxes/draw")
    @NotNull
    Single<HttpResult<LuckDrawList>> drawMysteryBox(@Field("id") int id, @Field("type") int typeValue);

    /**
     * A GET that sends live_id as a query parameter and returns the lucky wheel state for that
     * room.
     */
    @Headers("Domain:API")
    @GET("event/lucky/turntable/switch_info")
    @NotNull
    Single<HttpResult<LuckyWheelInfo>> getLuckyWheelInfo(@Query("live_id") @NotNull String liveId);
    /**
     * 添加表情包
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/emoticon/add")
    @NotNull
    Single<HttpResult<Object>> addEmoticon(@Field("pfid") @NotNull String pfid,
                                           @Field("res_id") int resId);

    /**
     * Built like publishFriendRoomChoice, with both fields Nullable. A null value is left out of
     * the form instead of being sent empty.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/friend_room/choose_love")
    @NotNull
    Single<HttpResult<Object>> chooseFriendRoomLove(@Field("live_id") @Nullable String liveId, @Field("to_pfid") @Nullable String pfid);

    /**
     * 主播端任务列表
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("event/daily_cat_food_task/task_list")
    @NotNull
    Single<HttpResult<DailyTaskEntity>> getDailyTaskList(@Field("anchor_pfid") @NotNull String anchorPfid);
    /**
     * 在线用户列表
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/online_user/list")
    @NotNull
    Single<HttpResult<ManageUserList>> getOnlineUserList(@Field("live_id") @NotNull String liveId, @Field("page") int page);

    /**
     * res_id is a String here, whereas addEmoticon sends res_id as an int. Callers must pass the
     * identifier in the type each method declares.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/live/chat_room/say_sticker")
    @NotNull
    Single<HttpResult<Object>> sendStickerMessage(@Field("live_id") @NotNull String liveId, @Field("res_id") @NotNull String resId);

    /**
     * Query-string GET for the agent room setup, returned as RoomSetupInfo.
     */
    @Headers("Domain:API")
    @GET("voiceapp/agent_room/get_room_info")
    @NotNull
    Single<HttpResult<RoomSetupInfo>> getAgentRoomInfo(@Query("live_id") @NotNull String liveId);
    /**
     * 设置直播间背景
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/anchor/bgi/set")
    @NotNull
    Single<HttpResult<Object>> setLiveBackground(@Field("live_id") @NotNull String liveId,
                                                       @Field("id") @Nullable String backgroundId);
    /**
     * 结束直播
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/anchor/live/end")
    @NotNull
    Single<HttpResult<RecordEndInfo>> endLive(@Field("live_id") @Nullable String liveId);
    /**
     * 根据用户id查看用户信息
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/user/mini_home")
    @NotNull
    Single<HttpResult<UserCardInfo>> getMiniHome(@Field("to_pfid") @NotNull String toPfid,
                                                       @Field("live_id") @NotNull String liveId);
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/close_live/recommend")
    @NotNull
    Single<HttpResult<List<MixBlockData>>> getCloseLiveRecommend(@Field("live_id") @NotNull String liveId);
    /**
     * 配饰列表
     */
    @Headers("Domain:EVENT")
    @GET("voiceapp/pendant/list")
    @NotNull
    Single<HttpResult<List<PluginEntity>>> getPendantList(@Query("live_id") @NotNull String liveId, @Query("anchor_pfid") @NotNull String anchorPfid);
    /**
     * 礼物图片随机列表
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/gift/rand_img")
    @NotNull
    Single<HttpResult<List<RandomGiftList>>> getRandomGiftImages(@Field("live_id") @NotNull String liveId);
    /**
     * 拆红包
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/lottery_system/open")
    @NotNull
    Single<HttpResult<LotteryResult>> openLottery(@Field("live_id") @NotNull String liveId, @Field("id") @NotNull String id);
    /**
     * 删除背景音乐
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/bgm/del")
    @NotNull
    Single<HttpResult<Object>> deleteBgm(@Field("ids") @NotNull String ids);
    /**
     * 欢迎用户语
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/anchor/set_welcome_words")
    @NotNull
    Single<HttpResult<Object>> setWelcomeWords(@Field("live_id") @NotNull String liveId,
                                                 @Field("words") @NotNull String words);
    /**
     * 围观
     */
    @Headers("Domain:API")
    @GET("voiceapp/avatar_room/loop_online_user_list")
    @NotNull
    Single<HttpResult<AvatarUserList>> getLoopOnlineUserList(@Query("live_id") @NotNull String liveId);
    /**
     * 关注状态
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/friend/follow_status")
    @NotNull
    Single<HttpResult<FollowStatus>> getFollowStatus(@Field("be_pfid") @NotNull String bePfid);
    /**
     * 清空主播总魅力值
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/agent_room/clear_charm_score")
    @NotNull
    Single<HttpResult<Object>> clearCharmScore(@Field("live_id") @NotNull String liveId);
    /**
     * 获取队列用户
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/lm/waiting_list")
    @NotNull
    Single<HttpResult<ManageUserList>> getMicWaitingList(@Field("live_id") @NotNull String liveId);
}

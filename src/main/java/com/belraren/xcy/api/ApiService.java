package com.belraren.xcy.api;

import com.zaldanex.allclass.lib_common.beans.AppAlertDialogEntity;
import com.zaldanex.allclass.lib_common.beans.AppRemindDialogEntity;
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity;
import com.zaldanex.allclass.lib_common.beans.PageHead;
import com.zaldanex.allclass.lib_common.beans.base.HttpResult;
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder;
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo;
import com.zaldanex.allclass.lib_voice_ui.home.beans.HomeFollowEntity;
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData;
import com.belraren.xcy.usercenter.beans.AccountSafetyInfo;
import com.belraren.xcy.usercenter.beans.ChangeBindData;
import com.belraren.xcy.usercenter.beans.MakeFriendRoomBean;
import com.belraren.xcy.usercenter.beans.MyCenterInfoBean;
import com.belraren.xcy.usercenter.beans.MyGuardGroupList;
import com.belraren.xcy.usercenter.beans.NewsManageSwitchBean;
import com.belraren.xcy.usercenter.beans.RechargeDetailInfo;
import com.belraren.xcy.usercenter.beans.RechargeLangOrder;
import com.belraren.xcy.usercenter.beans.UserCenterInfoBean;
import com.belraren.xcy.usercenter.beans.UserItemInfoBean;
import com.belraren.xcy.usercenter.beans.VisitRecordInfo;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * des:.
 *
 */
public interface ApiService {

    /**
     * 发送短信验证码
     */
    @Headers("Domain:PASSPORT")
    @FormUrlEncoded
    @POST("voiceapp/sms/send_code")
    Single<HttpResult<Object>> sendSmsCode(
            @Field("type") int type,
            @Field("cell") String phone);

    /**
     * 短信登录
     */
    @Headers("Domain:PASSPORT")
    @FormUrlEncoded
    @POST("voiceapp/login/sms")
    Single<HttpResult<AuthUserEntity>> loginBySms(
            @Field("cell") String phone,
            @Field("code") String code);


    /**
     * 密码登录
     */
    @Headers("Domain:PASSPORT")
    @FormUrlEncoded
    @POST("voiceapp/login/pass")
    Single<HttpResult<AuthUserEntity>> loginByPassword(
            @Field("cell") String cell,
            @Field("pwd") String pwd);

    /**
     * 三方登录
     */
    @Headers("Domain:PASSPORT")
    @FormUrlEncoded
    @POST("voiceapp/login/thirdparty")
    Single<HttpResult<AuthUserEntity>> loginThirdParty(@Field("type") int type,
                                                       @Field("openid") String openid,
                                                       @Field("token") String token);

    /**
     * 设置密码
     */
    @Headers("Domain:PASSPORT")
    @FormUrlEncoded
    @POST("voiceapp/login/set_pwd")
    Single<HttpResult<Object>> setPassword(@Field("type") int type,
                                           @Field("pwd") String pwd,
                                           @Field("code") String code,
                                           @Field("cell") String cell);

    /**
     * 更新用户信息
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/user/edit_info")
    Single<HttpResult<Object>> updateUserInfo(@Field("type") int type,
                                              @Field("field") String field,
                                              @Nullable @Field("headimg") String headimg,
                                              @Field("nickname") String nickname,
                                              @Field("sex") int sex);

    /**
     * 更新用户信息
     *
     * @param params
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/user/edit_info")
    Single<HttpResult<Object>> editUserInfo(@FieldMap Map<String, String> params);


    /**
     * 关注列表
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/friend/follow_list")
    Single<HttpResult<PageHead<UserItemInfoBean>>> getFollowList(@Field("pfid") String pfid,
                                                                 @Field("page") int page,
                                                                 @Field("psize") int psize);

    /**
     * 好友列表
     *
     * @param pfid
     * @param page
     * @param psize
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/friend/list")
    Single<HttpResult<PageHead<UserItemInfoBean>>> getFriendList(@Field("pfId") String pfid,
                                                                 @Field("page") int page,
                                                                 @Field("psize") int psize);


    /**
     * 操作黑名单
     *
     * @param action
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/friend/black")
    Single<HttpResult<Object>> setBlacklist(@Field("be_pfid") String toPfid,
                                            @Field("action") int action);

    /**
     * 获取黑名单列表
     *
     * @param page
     * @param psize
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/friend/black_list")
    Single<HttpResult<PageHead<UserItemInfoBean>>> getBlacklist(@Field("page") int page,
                                                                @Field("psize") int psize);

    /**
     * 获取主页信息
     *
     * @param pfid
     */
    @Headers("Domain:API")
    @GET("voiceapp/user/home_page")
    Single<HttpResult<UserCenterInfoBean>> getHomePage(@Query("pfid") String pfid);

    /**
     * 粉丝列表
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/friend/fans_list")
    Single<HttpResult<PageHead<UserItemInfoBean>>> getFansList(@Field("pfid") String pfid,
                                                               @Field("page") int page,
                                                               @Field("psize") int psize);


    /**
     * 验证手机短信
     */
    @Headers("Domain:PASSPORT")
    @FormUrlEncoded
    @POST("voiceapp/sms/check_code")
    Single<HttpResult<ChangeBindData>> checkSmsCode(@Field("type") int type,
                                                    @Field("code") String code);


    /**
     * 绑定手机号
     */
    @Headers("Domain:USER")
    @FormUrlEncoded
    @POST("voiceapp/user/bind_mobile")
    Single<HttpResult<Object>> bindMobile(@Field("cell") String cell,
                                          @Field("code") String code,
                                          @Field("tmp_code") String tmpCode);

    /**
     * 获取消息管理开关列表
     */
    @GET("voiceapp/user/sys_setting/get")
    @Headers("Domain:API")
    Single<HttpResult<NewsManageSwitchBean>> getNewsManageSwitch();

    /**
     * 设置消息管理开关
     *
     * @param param
     */
    @FormUrlEncoded
    @POST("voiceapp/user/sys_setting/set")
    @Headers("Domain:API")
    Single<HttpResult<RelationInfo>> setSysSettings(@FieldMap Map<String, Integer> param);


    /**
     * 获取提示弹框
     */
    @GET("system/app/remind_dialog")
    @Headers("Domain:API")
    Single<HttpResult<AppRemindDialogEntity>> getRemindDialog();

    /**
     * 获取app弹框
     */
    @GET("system/app/alert_dialog")
    @Headers("Domain:API")
    Single<HttpResult<AppAlertDialogEntity>> getAlertDialog();

    /**
     * 我的守护
     *
     * @param type
     */
    @Headers("Domain:API")
    @GET("voiceapp/guard/my_guard")
    Single<HttpResult<MyGuardGroupList>> getMyGuardGroup(@Query("type") int type);

    /**
     * 取消守护
     *
     * @param anchorPfid
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/guard/del_gurad")
    Single<HttpResult<Object>> deleteGuard(@Field("anchor_pfid") String anchorPfid);

    /**
     * 自动续费守护
     *
     * @param anchorPfid
     * @param gAuto
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/guard/operate")
    Single<HttpResult<Object>> operateGuard(@Field("anchor_pfid") String anchorPfid, @Field("g_auto") int gAuto);

    /**
     * 编辑守护昵称
     *
     * @param badgeName
     * @param badgeStyle
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/guard/edit")
    Single<HttpResult<Object>> editGuardInfo(@Field("nickname") String badgeName, @Field("style") int badgeStyle);

    /**
     * 获取浏览记录
     *
     * @param page
     * @param psize
     */
    @FormUrlEncoded
    @Headers("Domain:USER")
    @POST("voiceapp/access/list")
    Single<HttpResult<VisitRecordInfo>> getVisitRecords(@Field("page") int page,
                                                        @Field("psize") int psize);

    /**
     * 踢人/禁言
     *
     * @param toPfid
     * @param liveId
     * @param action
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/room/manager/kick_user")
    Single<HttpResult<RelationInfo>> kickUser(@Field("to_pfid") String toPfid, @Field("live_id") String liveId, @Field("action") int action);

    /**
     * 获取关注主播的话题
     */
    @Headers("Domain:API")
    @GET("voiceapp/home/follow/dynamic")
    Single<HttpResult<List<UserItemInfoBean>>> getFollowDynamicList();

    /**
     * 搜索用户
     *
     * @param keyword
     * @param page
     * @param psize
     * @param userId
     */
    @Headers("Domain:API")
    @FormUrlEncoded
    @POST("voiceapp/user/search")
    Single<HttpResult<PageHead<UserItemInfoBean>>> searchUsers(@Field("keyword") String keyword,
                                                               @Field("page") int page,
                                                               @Field("psize") int psize,
                                                               @Nullable @Field("source") String userId);
    /**
     * 设置语音
     *
     * @param action
     * @param voiceUrl
     * @param time
     */
    @FormUrlEncoded
    @Headers("Domain:USER")
    @POST("voiceapp/user/set_voice")
    Single<HttpResult<Object>> setVoice(@Field("action") int action,
                                        @Field("voice") String voiceUrl,
                                        @Field("time") int time);

    /**
     * 支付宝充值预下单
     *
     * @param rechargeId
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/pay/alipay_app/create_order")
    Single<HttpResult<RechargeLangOrder<String>>> createAlipayOrder(@Field("product_id") String rechargeId);

    /**
     * 微信充值预下单
     *
     * @param rechargeId
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/pay/weixin_app/create_order")
    Single<HttpResult<RechargeLangOrder<WechatPayOrder>>> createWechatOrder(@Field("product_id") String rechargeId);


    /**
     * 获取充值列表
     */
    @Headers("Domain:API")
    @GET("voiceapp/pay/get_product_list")
    Single<HttpResult<RechargeDetailInfo>> getProductList();


    /**
     * 获取个人中心信息
     */
    @Headers("Domain:USER")
    @POST("voiceapp/user/my_center")
    Single<HttpResult<MyCenterInfoBean>> getMyCenter();

    /**
     * 获取房间列表
     */
    @Headers("Domain:API")
    @POST("agent/room/my_list")
    Single<HttpResult<PageHead<MakeFriendRoomBean>>> getMyRoomList();


    /**
     * 获取首页列表
     */
    @GET("voiceapp/home/follow")
    @Headers("Domain:API")
    Single<HttpResult<HomeFollowEntity<MixBlockData>>> getHomeFollow(@Query("page") int page,
                                                                     @Query("psize") int psize);

    /**
     * 获取用户号信息
     */
    @GET("voiceapp/user/security/get_ext_info")
    @Headers("Domain:USER")
    Single<HttpResult<AccountSafetyInfo>> getAccountSafetyInfo();
}

/*
 * Declares the HTTP endpoints as a Retrofit interface whose calls return RxJava Single or
 * Completable values, so no request runs until something subscribes. Each method carries a fixed
 * Domain header, one of NONE, USER, PUBLIC, API or PASSPORT, that groups the endpoints, and every
 * Single result wraps its payload in HttpResult. Form posts send their @Field arguments as a
 * URL-encoded body, while the upload-sign and file-upload calls send a RequestBody the caller has
 * already built.
 */
package com.zaldanex.allclass.lib_common.api;

import com.zaldanex.allclass.lib_common.beans.AuthUserEntity;
import com.zaldanex.allclass.lib_common.beans.DomainEntity;
import com.zaldanex.allclass.lib_common.beans.FaceBagBean;
import com.zaldanex.allclass.lib_common.beans.FaceBagInfo;
import com.zaldanex.allclass.lib_common.beans.GlobalConfigEntity;
import com.zaldanex.allclass.lib_common.beans.ReportEntity;
import com.zaldanex.allclass.lib_common.beans.UploadData;
import com.zaldanex.allclass.lib_common.beans.UserEntity;
import com.zaldanex.allclass.lib_common.beans.base.HttpResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    @Headers({"Domain:NONE"})
    @PUT
    @NotNull
    Completable uploadFile(@Url @NotNull String url, @Header("Cache-Control") @NotNull String cacheControl, @Body @NotNull RequestBody body);

    @GET("voiceapp/emoticon/lists")
    @Headers({"Domain:USER"})
    @NotNull
    Single<HttpResult<FaceBagBean>> getEmoticonList();

    /**
     * The env argument becomes a query parameter, so env=1 requests voiceapp/host/config?env=1.
     */
    @GET("voiceapp/host/config")
    @Headers({"Domain:PUBLIC"})
    @NotNull
    Single<HttpResult<DomainEntity>> getHostConfig(@Query("env") int env);

    @FormUrlEncoded
    @POST("voiceapp/emoticon/top")
    @Headers({"Domain:USER"})
    @NotNull
    Single<HttpResult<Object>> setEmoticonTop(@Field("res_id") @NotNull String resId);

    @FormUrlEncoded
    @POST("voiceapp/emoticon/create")
    @Headers({"Domain:USER"})
    @NotNull
    Single<HttpResult<FaceBagInfo>> createEmoticon(@Field("res_src") @NotNull String resSrc, @Field("ratio") float ratio);

    @FormUrlEncoded
    @POST("system/share/callback")
    @Headers({"Domain:API"})
    @NotNull
    Single<HttpResult<Object>> reportShareCallback(@Field("channel_id") @NotNull String channelId, @Field("live_id") @NotNull String liveId);

    /**
     * Shares its path with changePushIdWithStamp; this variant passes the user's pfid and token as
     * per-call headers and sends only the type field.
     */
    @FormUrlEncoded
    @POST("voiceapp/push/change_id")
    @Headers({"Domain:API"})
    @NotNull
    Single<HttpResult<Object>> changePushId(@Header("USER-PFID") @NotNull String userPfid, @Header("USER-TOKEN") @NotNull String userToken, @Field("type") int type);

    /**
     * Same endpoint as changePushId, but sends push_id, channel and push_stamp form fields plus
     * type, with no per-call user headers.
     */
    @FormUrlEncoded
    @POST("voiceapp/push/change_id")
    @Headers({"Domain:API"})
    @NotNull
    Single<HttpResult<Object>> changePushIdWithStamp(@Field("push_id") @NotNull String pushId, @Field("channel") @NotNull String channel, @Field("push_stamp") @NotNull String pushStamp, @Field("type") int type);

    @FormUrlEncoded
    @POST("voiceapp/room/report/report_user")
    @Headers({"Domain:API"})
    @NotNull
    Single<HttpResult<Object>> reportUser(@Field("to_pfid") @NotNull String toPfid, @Field("report_id") @NotNull String reportId, @Field("live_id") @NotNull String liveId, @Field("content") @NotNull String content);

    /**
     * Unlike the form posts, this sends a caller-built RequestBody unchanged as the request body.
     */
    @POST("voiceapp/user/qc_upload_sign")
    @Headers({"Domain:USER"})
    @NotNull
    Single<HttpResult<UploadData>> getQcUploadSign(@Body @NotNull RequestBody body);

    @GET("voiceapp/user/get_db_data")
    @Headers({"Domain:USER"})
    @NotNull
    Single<HttpResult<UserEntity>> getUserDbData();

    @FormUrlEncoded
    @POST("voiceapp/emoticon/del")
    @Headers({"Domain:USER"})
    @NotNull
    Single<HttpResult<Object>> deleteEmoticon(@Field("res_id") @NotNull String resId);

    /**
     * Sends the refresh token as r_token together with a sign field the caller computes; the
     * response carries an AuthUserEntity.
     */
    @FormUrlEncoded
    @POST("voiceapp/login/refresh_accesstoken")
    @Headers({"Domain:PASSPORT"})
    @NotNull
    Single<HttpResult<AuthUserEntity>> refreshAccessToken(@Field("r_token") @NotNull String refreshToken, @Field("sign") @NotNull String sign);

    @GET("voiceapp/room/report/options")
    @Headers({"Domain:API"})
    @NotNull
    Single<HttpResult<List<ReportEntity>>> getReportOptions();

    @GET("voiceapp/system/config")
    @Headers({"Domain:API"})
    @NotNull
    Single<HttpResult<GlobalConfigEntity>> getSystemConfig();
}

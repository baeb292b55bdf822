package com.zaldanex.allclass.lib_voice_ui.zima;

import com.zaldanex.allclass.lib_common.beans.base.HttpResult;
import com.zaldanex.allclass.lib_voice_ui.zima.bean.ZhiMaBean;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 实名认证 (芝麻认证) 接口
 */
public interface AuthenApi {

    /**
     * 提交姓名和身份证号，获取芝麻认证 url。AuthenRepository passes both values Base64-encoded.
     */
    @FormUrlEncoded
    @Headers("Domain:API")
    @POST("voiceapp/zima/identity")
    @NotNull
    Single<HttpResult<ZhiMaBean>> requestIdentity(@Field("name") @NotNull String name, @Field("id_no") @NotNull String idNo);

    /**
     * 查询认证结果 (is_certify == 1: 认证通过)
     */
    @Headers("Domain:API")
    @GET("voiceapp/zima/notify")
    @NotNull
    Single<HttpResult<ZhiMaBean>> zhimaNotify();
}

/*
 * Unwraps a follow-list response into HomeFollowEntity<MixBlockData>, turning a failed result into
 * an ApiException and an absent payload into a reflectively built entity.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.home.beans.HomeFollowEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import io.reactivex.functions.Function

/**
 * 关注列表对象映射
 */
object HomeFollowMapper : Function<HttpResult<HomeFollowEntity<MixBlockData>>, HomeFollowEntity<MixBlockData>?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<HomeFollowEntity<MixBlockData>>): HomeFollowEntity<MixBlockData>? {
        if (!httpResult.isSuccessful) {
            // A null ret_msg becomes an empty message, and an exception thrown from apply reaches
            // the subscriber as an RxJava error.
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? HomeFollowEntity<MixBlockData>) ?: kotlin.runCatching {
            // runCatching swallows construction failures, so the result is null when no usable
            // no-arg constructor exists.
            HomeFollowEntity::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance() as HomeFollowEntity<MixBlockData>
        }.getOrNull()
    }
}

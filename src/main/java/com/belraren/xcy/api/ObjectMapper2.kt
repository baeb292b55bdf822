/*
 * Passes an untyped response payload through after the success check, throwing ApiException on
 * failure.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Object对象映射
 */
object ObjectMapper2 : Function<HttpResult<Any>, Any?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<Any>): Any? {
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // With no payload, the fallback builds a bare Object through its public no-arg
        // constructor, so callers get a non-null placeholder unless reflection fails.
        return httpResult.data ?: kotlin.runCatching {
            Any::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance()
        }.getOrNull()
    }
}

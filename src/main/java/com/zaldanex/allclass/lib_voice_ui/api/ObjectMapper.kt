package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * A failed result throws ApiException with ret_msg, or an empty message if ret_msg is null.
 * Otherwise the payload passes through unchanged.
 */
internal object ObjectMapper : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        result.data?.let { return it }
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            // Any maps to java.lang.Object, whose public no-arg constructor gives a bare object
            // here.
            Any::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

/*
 * Unwraps an untyped HttpResult. Failure throws ApiException from ret_code and ret_msg, and any
 * non-null payload is returned unchanged whatever its type.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object ObjectResultMapper : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        result.data?.let { return it }
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            // Any maps to java.lang.Object here, so the fallback is a bare new Object rather than
            // null.
            Any::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Unwraps an untyped HttpResult payload.
 */
internal object ObjectDataMapper : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        // Throwing here makes the stream emit onError with the server's ret_code.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing data falls back to a no-arg instance, or null if none can be built.
        return result.data ?: runCatching { Any::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    }
}

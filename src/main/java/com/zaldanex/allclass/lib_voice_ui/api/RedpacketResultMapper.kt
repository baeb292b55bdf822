package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketResult
import io.reactivex.functions.Function

/**
 * Unwraps a RedpacketResult response; the return type stays nullable.
 */
internal object RedpacketResultMapper : Function<HttpResult<RedpacketResult>, RedpacketResult?> {
    override fun apply(result: HttpResult<RedpacketResult>): RedpacketResult? {
        // A null ret_msg becomes an empty message, so ApiException always gets a string.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing or mistyped data falls back to a no-arg instance, or null if none can be built.
        return (result.data as? RedpacketResult) ?: runCatching { RedpacketResult::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    }
}

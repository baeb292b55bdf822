/*
 * Extracts the server's ret_msg from a response whose payload is unused. An unsuccessful response
 * is rethrown as ApiException with ret_code.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Extracts ret_msg from HttpResult<Any> and throws on failure.
 */
object ExtractVoidRetMsg : Function<HttpResult<Any>, String> {
    override fun apply(t: HttpResult<Any>): String {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        return t.ret_msg ?: ""
    }
}

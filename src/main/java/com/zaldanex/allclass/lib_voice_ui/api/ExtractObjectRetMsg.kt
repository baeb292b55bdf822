/*
 * Turns an HttpResult with any payload into just its ret_msg text for an RxJava map step, dropping
 * the data. A non-successful result throws ApiException instead.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Extracts ret_msg from HttpResult<Any> and throws on failure.
 */
object ExtractObjectRetMsg : Function<HttpResult<Any>, String> {
    override fun apply(t: HttpResult<Any>): String {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        return t.ret_msg ?: ""
    }
}

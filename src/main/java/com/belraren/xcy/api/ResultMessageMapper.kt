/*
 * Reduces a reply to its message: a failure throws ApiException with the server code and message,
 * and a success returns ret_msg, or an empty string when null.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object ResultMessageMapper : Function<HttpResult<Any?>, String> {
    @Throws(ApiException::class)
    override fun apply(baseResult: HttpResult<Any?>): String {
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        return baseResult.ret_msg ?: ""
    }
}

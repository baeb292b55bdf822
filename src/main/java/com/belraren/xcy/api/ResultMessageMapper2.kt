/*
 * Turns a response into its server message string after the success check, throwing ApiException
 * with ret_code and ret_msg on failure.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * String对象映射
 */
object ResultMessageMapper2 : Function<HttpResult<Any>, String> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<Any>): String {
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Any payload in data is discarded.
        return httpResult.ret_msg ?: ""
    }
}

/*
 * Turns a response with any payload type into its ret_msg string, or an empty string when ret_msg
 * is null, ignoring data.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object ResultMessageMapper3 : Function<HttpResult<Any>, String> {

    @Throws(ApiException::class)
    override fun apply(result: HttpResult<Any>): String {
        if (result.isSuccessful) {
            return result.ret_msg ?: ""
        } else {
            // Throwing inside an RxJava map sends an error downstream that carries ret_code.
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
    }
}

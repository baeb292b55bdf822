/*
 * Maps the reply to one profile edit onto its message string. On success it first writes the
 * edited field, value and type into AuthSession. A failure throws ApiException with the server
 * code and message.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal class CachedMessageMapper(
    private val field: String,
    private val value: String,
    private val type: Int,
) : Function<HttpResult<Any?>, String> {
    @Throws(ApiException::class)
    override fun apply(baseResult: HttpResult<Any?>): String {
        if (baseResult.isSuccessful) {
            AuthSession.updateProfile(field, value, type)
        }
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        // A null message becomes an empty string.
        return baseResult.ret_msg ?: ""
    }
}

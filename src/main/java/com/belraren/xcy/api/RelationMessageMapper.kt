/*
 * Reduces a RelationInfo response to its ret_msg text and discards the data payload. A null
 * message becomes an empty string, while an unsuccessful result throws ApiException with its
 * ret_code.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

internal object RelationMessageMapper : Function<HttpResult<RelationInfo>, String> {

    @Throws(ApiException::class)
    override fun apply(result: HttpResult<RelationInfo>): String {
        if (result.isSuccessful) {
            return result.ret_msg ?: ""
        } else {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
    }
}

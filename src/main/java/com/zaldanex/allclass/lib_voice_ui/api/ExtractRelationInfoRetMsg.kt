/*
 * Reduces an HttpResult carrying RelationInfo to its ret_msg string, ignoring the RelationInfo
 * itself. A failed result is thrown as ApiException, and RxJava routes that to onError.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

/**
 * Extracts ret_msg from HttpResult<RelationInfo> and throws on failure.
 */
object ExtractRelationInfoRetMsg : Function<HttpResult<RelationInfo>, String> {
    override fun apply(t: HttpResult<RelationInfo>): String {
        // The exception keeps ret_code. A null message becomes an empty string, both here and on
        // success.
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        return t.ret_msg ?: ""
    }
}

/*
 * Reduces an HttpResult to its ret_msg text and ignores data; a failed result throws ApiException
 * instead.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object MessageStringMapper : Function<HttpResult<Any>, String> {
    override fun apply(result: HttpResult<Any>): String {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // A successful reply without a message yields an empty string.
        return result.ret_msg ?: ""
    }
}

/*
 * Maps an HttpResult to its message string and discards any data payload; a failure is raised as
 * ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object MessageTextMapper : Function<HttpResult<Any>, String> {
    override fun apply(result: HttpResult<Any>): String {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // A missing message on success becomes an empty string rather than null.
        return result.ret_msg ?: ""
    }
}

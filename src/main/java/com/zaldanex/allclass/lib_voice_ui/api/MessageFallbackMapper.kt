/*
 * Reduces an HttpResult to its ret_msg string and ignores data entirely. A null message becomes
 * "", and an unsuccessful result throws ApiException instead.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object MessageFallbackMapper : Function<HttpResult<Any?>, String> {
    override fun apply(t: HttpResult<Any?>): String {
        if (t.isSuccessful) {
            return t.ret_msg.orEmpty()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

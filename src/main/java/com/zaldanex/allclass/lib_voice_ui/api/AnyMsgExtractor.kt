/*
 * Maps a response to its ret_msg text and ignores any payload. Success yields the message, or an
 * empty string if it is null. Failure throws ApiException carrying the code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

object AnyMsgExtractor : Function<HttpResult<Any>, String> {

    override fun apply(t: HttpResult<Any>): String {
        if(t.isSuccessful) {
            return t.ret_msg?:""
        }
        throw ApiException(t.ret_code, t.ret_msg?:"")
    }
}

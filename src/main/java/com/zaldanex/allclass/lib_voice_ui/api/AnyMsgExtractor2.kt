/*
 * Works like AnyMsgExtractor. On success it returns ret_msg, empty when null, and drops the
 * payload. Otherwise it throws ApiException built from ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

object AnyMsgExtractor2 : Function<HttpResult<Any>, String> {

    override fun apply(t: HttpResult<Any>): String {
        if(t.isSuccessful) {
            return t.ret_msg?:""
        }
        throw ApiException(t.ret_code, t.ret_msg?:"")
    }
}

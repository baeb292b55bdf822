/*
 * Although typed for RelationInfo responses, only ret_msg is used. Success returns it, or an empty
 * string if it is null, and ignores the RelationInfo payload. Failure throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

object RelationMsgExtractor : Function<HttpResult<RelationInfo>, String> {

    override fun apply(t: HttpResult<RelationInfo>): String {
        if(t.isSuccessful) {
            return t.ret_msg?:""
        }
        throw ApiException(t.ret_code, t.ret_msg?:"")
    }
}

/*
 * Yields the payload of an untyped HttpResult, raising ApiException on failure and falling back to
 * a plain Any() for null data.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

object ObjectResultOrDefaultMapper : Function<HttpResult<Any>, Any> {


    override fun apply(t: HttpResult<Any>): Any {

        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        return t.data ?: Any()
    }
}

/*
 * Reduces an HttpResult to its ret_msg text for an RxJava chain and discards data. A failed result
 * throws ApiException with ret_code.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object MessageMapper : Function<HttpResult<Any?>, String> {
    override fun apply(t: HttpResult<Any?>): String {
        if (t.isSuccessful) {
            // On success the same ret_msg field is returned rather than thrown, with null mapped
            // to "".
            return t.ret_msg.orEmpty()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

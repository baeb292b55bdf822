/*
 * Yields the data of a successful HttpResult for an RxJava Function, or a new plain Object when
 * data is null. Failed results throw ApiException built from ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object ObjectInstanceMapper : Function<HttpResult<Any?>, Any?> {
    override fun apply(t: HttpResult<Any?>): Any? {
        if (t.isSuccessful) {
            // Without data, fall back to an instance built through the no-arg constructor
            return t.data ?: runCatching {
                // The class reflected on is java.lang.Object, which has a public no-arg
                // constructor. Any thrown error still becomes null through getOrNull.
                Any::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance()
                }
            }.getOrNull()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

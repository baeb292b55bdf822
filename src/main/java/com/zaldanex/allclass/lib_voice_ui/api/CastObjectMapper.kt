/*
 * Unwraps an HttpResult for an RxJava map step. On success it yields the data, or a fallback
 * object when data is null. On failure it throws ApiException with ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object CastObjectMapper : Function<HttpResult<Any?>, Any?> {
    override fun apply(t: HttpResult<Any?>): Any? {
        if (t.isSuccessful) {
            val network = t.data
            // Without data, fall back to an instance built through the no-arg constructor
            return network ?: runCatching {
                // Any resolves to java.lang.Object, whose public no-arg constructor yields a bare
                // Object. runCatching turns any reflection error into a null result.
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

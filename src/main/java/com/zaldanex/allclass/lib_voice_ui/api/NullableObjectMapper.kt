/*
 * Passes through the data of a successful HttpResult in an RxJava map and substitutes a bare
 * Object when data is null. An unsuccessful result throws ApiException with ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object NullableObjectMapper : Function<HttpResult<Any?>, Any?> {
    override fun apply(t: HttpResult<Any?>): Any? {
        if (t.isSuccessful) {
            // Without data, fall back to an instance built through the no-arg constructor
            return t.data ?: runCatching {
                // Any is java.lang.Object here, so the fallback is a plain Object. runCatching and
                // getOrNull turn any reflection error into null.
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

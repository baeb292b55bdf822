/*
 * Turns an HttpResult into its payload for an RxJava Function chain. It substitutes a bare Object
 * for null data and throws ApiException when isSuccessful is false.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object DefaultObjectMapper : Function<HttpResult<Any?>, Any?> {
    override fun apply(t: HttpResult<Any?>): Any? {
        if (t.isSuccessful) {
            val network = t.data
            // Without data, fall back to an instance built through the no-arg constructor
            return network ?: runCatching {
                // The constructor comes from java.lang.Object, so the fallback carries no fields.
                // If reflection throws, getOrNull returns null instead of propagating.
                Any::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance()
                }
            }.getOrNull()
        } else {
            // A null ret_msg becomes an empty string, so ApiException always gets a non-null
            // message.
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

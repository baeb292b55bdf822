/*
 * Unwraps a response as an RxJava mapping function. On success it returns the payload, or a new
 * bare Object when the payload is null. On failure it throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

object AnyDataExtractor : Function<HttpResult<Any>, Any> {

    override fun apply(t: HttpResult<Any>): Any? {
        if (t.isSuccessful) {
            // The block runs once. Because repeat is inline, the return inside it leaves apply
            // itself, not just the lambda.
            repeat(1) {
                val data: Any? = t.data
                if (data != null) {
                    return data
                }
            }
            // Missing payload: fall back to a fresh instance, or null if that fails
            return try {
                // Any maps to java.lang.Object, whose public no-arg constructor lets this fallback
                // build a plain object.
                with(Any::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

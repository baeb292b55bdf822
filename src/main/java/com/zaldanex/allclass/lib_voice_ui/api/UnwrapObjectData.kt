/*
 * Unwraps a successful response of any type into its data, and throws ApiException on failure.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<Any> into Any.
 */
object UnwrapObjectData : Function<HttpResult<Any>, Any> {
    override fun apply(t: HttpResult<Any>): Any? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // When data is null, a bare java.lang.Object is created reflectively as a non-null
        // placeholder. If that fails, null is returned.
        return t.data ?: try {
            (Any::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
        } catch (e: Throwable) { null }
    }
}

/*
 * Passes through the data of a successful reply and throws ApiException with the server code and
 * message for a failed one. A null payload is swapped for a placeholder object.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object ObjectMapper : Function<HttpResult<Any?>, Any?> {
    @Throws(ApiException::class)
    override fun apply(baseResult: HttpResult<Any?>): Any? {
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        return if (baseResult.data != null) baseResult.data else createEmptyObject()
    }

    private fun createEmptyObject(): Any? {
        return runCatching {
            // Any maps to java.lang.Object here, whose public no-arg constructor yields a plain
            // object.
            Any::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }.getOrNull()
    }
}

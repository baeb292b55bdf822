/*
 * Unwraps an HttpResult for an RxJava map step, throwing ApiException on failure and building a
 * default when data is null.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * @desc AnyDataFallbackFunc：通用数据转换函数，数据为空时反射创建默认实例。
 */
internal object AnyDataFallbackFunc : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        if (!result.isSuccessful) {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        // This type check rejects only null, so null data falls through to the reflective default
        // below.
        if (result.data is Any) {
            return result.data as Any
        }
        return runCatching {
            Any::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

/*
 * Unwraps an HttpResult in an RxJava step, raising ApiException on failure and otherwise returning
 * the data or a default instance.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * @desc AnyDataFunc：通用数据转换函数，数据为空时反射创建默认实例。
 */
internal object AnyDataFunc : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        if (!result.isSuccessful) {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        return result.data ?: runCatching {
            // Any resolves to java.lang.Object, so the fallback is a bare Object, and any
            // reflection error yields null.
            Any::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

/*
 * Extracts data from an HttpResult for RxJava, throwing ApiException with the response code and
 * message when the call failed.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * @desc AnyDataMapperC：通用数据转换函数，数据为空时反射创建默认实例。
 */
internal object AnyDataMapperC : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        if (!result.isSuccessful) {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        // runCatching catches any reflection exception, so instantiation failure gives null rather
        // than an error.
        return result.data ?: runCatching {
            Any::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

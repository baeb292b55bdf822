/*
 * Converts an HttpResult into its payload for RxJava, so a failed response surfaces as an
 * ApiException error instead of data.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * @desc AnyDataMapper：通用数据转换函数，数据为空时反射创建默认实例。
 */
internal object AnyDataMapper : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        if (!result.isSuccessful) {
            // A null ret_msg becomes an empty message rather than a null one.
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        return result.data ?: runCatching {
            Any::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

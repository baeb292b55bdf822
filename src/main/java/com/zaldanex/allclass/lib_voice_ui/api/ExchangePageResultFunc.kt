/*
 * Unwraps an ExchangePageBean response for an RxJava chain: a failed HttpResult throws
 * ApiException, non-null data passes through, and null data is replaced by a reflectively
 * constructed bean.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.ExchangePageBean
import io.reactivex.functions.Function

/**
 * @desc ExchangePageResultFunc：兑换页面接口转换函数，数据缺失时反射创建默认实例。
 */
internal object ExchangePageResultFunc : Function<HttpResult<ExchangePageBean>, ExchangePageBean?> {
    override fun apply(result: HttpResult<ExchangePageBean>): ExchangePageBean? {
        if (!result.isSuccessful) {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        if (result.data is ExchangePageBean) {
            return result.data as ExchangePageBean
        }
        // If ExchangePageBean has no no-arg constructor or construction throws, runCatching
        // swallows it and the method returns null.
        return runCatching {
            ExchangePageBean::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

/*
 * Unwraps an Alipay recharge-order response and, as a side effect, hands the order's
 * requestParams, the current activity and the constructor flag to PassportSDK.alipayPay before the
 * order is returned.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.belraren.xcy.usercenter.beans.RechargeLangOrder
import io.reactivex.functions.Function

/**
 * 支付宝充值对象映射
 */
class AlipayRechargeMapper(private val flag: Boolean) : Function<HttpResult<RechargeLangOrder<String>>, RechargeLangOrder<String>?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<RechargeLangOrder<String>>): RechargeLangOrder<String>? {
        // Payment starts only on success with non-null data, and it starts again every time apply
        // runs; a missing payload skips payment but still reaches the fallback below.
        if (httpResult.isSuccessful) {
            httpResult.data?.let {
                PassportSDK.instance().alipayPay(AppLifecycleTracker.currentActivity, it.requestParams, flag)
            }
        }
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? RechargeLangOrder<String>) ?: kotlin.runCatching {
            RechargeLangOrder::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance() as RechargeLangOrder<String>
        }.getOrNull()
    }
}

/*
 * Unwraps a WeChat recharge-order response and launches payment through PassportSDK.wechatPay with
 * the order's requestParams, the current activity and the constructor flag, before returning the
 * order.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder
import com.belraren.xcy.usercenter.beans.RechargeLangOrder
import io.reactivex.functions.Function

/**
 * 微信充值对象映射
 */
class WechatRechargeMapper(private val flag: Boolean) : Function<HttpResult<RechargeLangOrder<WechatPayOrder>>, RechargeLangOrder<WechatPayOrder>?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<RechargeLangOrder<WechatPayOrder>>): RechargeLangOrder<WechatPayOrder>? {
        // The payment starts before the failure check below, but only when the result is
        // successful and data is non-null, so failed or empty responses start no payment.
        if (httpResult.isSuccessful) {
            httpResult.data?.let {
                PassportSDK.instance().wechatPay(AppLifecycleTracker.currentActivity, it.requestParams, flag)
            }
        }
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? RechargeLangOrder<WechatPayOrder>) ?: kotlin.runCatching {
            RechargeLangOrder::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance() as RechargeLangOrder<WechatPayOrder>
        }.getOrNull()
    }
}

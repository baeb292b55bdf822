/*
 * Starts a WeChat payment from an order response. A successful response passes its WechatPayOrder
 * request params, the current activity and the flag to PassportSDK.wechatPay, while an
 * unsuccessful one is sent to payError with its ret_code.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder
import com.belraren.xcy.usercenter.beans.RechargeLangOrder
import io.reactivex.functions.Consumer

internal class WechatPayResultConsumer(private val flag: Boolean) : Consumer<HttpResult<RechargeLangOrder<WechatPayOrder>>> {

    override fun accept(result: HttpResult<RechargeLangOrder<WechatPayOrder>>) {
        if (result.isSuccessful) {
            // When data is null, nothing runs: no payment is started and no error is reported.
            result.data?.let {
                PassportSDK.getInstance().wechatPay(AppLifecycleTracker.currentActivity, it.requestParams, flag)
            }
        } else {
            PassportSDK.getInstance().payError(result.ret_code)
        }
    }
}

/*
 * Starts an Alipay payment from an order response. A successful response's requestParams go to
 * PassportSDK.alipayPay, together with the current activity and the constructor flag, and a failed
 * response is reported through payError.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.belraren.xcy.usercenter.beans.RechargeLangOrder
import io.reactivex.functions.Consumer

internal class AlipayPayResultConsumer(private val flag: Boolean) : Consumer<HttpResult<RechargeLangOrder<String>>> {

    override fun accept(result: HttpResult<RechargeLangOrder<String>>) {
        if (result.isSuccessful) {
            // A successful response with null data starts no payment and reports no error.
            result.data?.let {
                PassportSDK.getInstance().alipayPay(AppLifecycleTracker.currentActivity, it.requestParams, flag)
            }
        } else {
            PassportSDK.getInstance().payError(result.ret_code)
        }
    }
}

/*
 * Declares the payment hooks an implementer provides: an error report by code, plus WeChat and
 * Alipay launches whose isFromAction flag defaults to false.
 */
package com.zaldanex.allclass.lib_thirdparty.pay

import android.app.Activity
import android.content.Context
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder

/**
 * 支付回调接口
 */
interface PayCallback {
    fun payError(code: Int)
    fun wechatPay(context: Context?, data: WechatPayOrder?, isFromAction: Boolean = false)
    fun alipayPay(activity: Activity?, orderInfo: String?, isFromAction: Boolean = false)
}

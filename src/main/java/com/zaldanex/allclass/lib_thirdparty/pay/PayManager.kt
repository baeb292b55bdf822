/*
 * Starts Alipay and WeChat payments and reports Alipay outcomes to the web layer. Alipay runs
 * PayTask on a new worker thread, which posts the raw result map to payHandler on the main looper.
 * The handler turns that map into a ret_code, posts a balance event, and forwards a JSON message
 * typed "105" to WebMessageHub only when isFromAction is set. WeChat payment builds a PayReq from
 * the server order and hands it to the WeChat API; nothing in this object receives its result.
 * isFromAction is shared state written by each launch, so the latest launch decides whether the
 * next Alipay result reaches the web side.
 */
package com.zaldanex.allclass.lib_thirdparty.pay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.beans.event.UIupdateBanlanceEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_thirdparty.R
import com.zaldanex.allclass.lib_thirdparty.ThirdPartyApi
import com.zaldanex.allclass.lib_thirdparty.beans.PayResult
import com.zaldanex.allclass.lib_thirdparty.beans.PayResultToWebView
import com.zaldanex.allclass.lib_thirdparty.beans.WechatPayOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 支付服务入口：支付宝/微信下单与支付结果回调
 */
object PayManager {

    /**
     * Message code that marks Alipay results; payHandler ignores any other what value.
     */
    private const val PAY_RESULT_WHAT = 1001

    /**
     * Written by both payment launches and read only by payHandler when a result arrives, so a
     * second launch overwrites the flag before an earlier Alipay result is handled.
     */
    var isFromAction = false
    /**
     * 发起支付宝支付
     * @param activity 当前页面，用于发起支付服务
     * @param orderInfo 支付宝订单信息
     */
    fun alipayPay(activity: Activity?, orderInfo: String?, isFromAction: Boolean = false) {
        // A null order is replaced by an empty string so payV2 always gets a non-null argument.
        val orderString = orderInfo ?: ""
        // payV2 is called off the main thread, and its result reaches payHandler as a Message
        // instead of a return value.
        Thread {
            val result = PayTask(activity).payV2(orderString, true)
            Message().apply {
                what = PAY_RESULT_WHAT
                obj = result
                payHandler.sendMessage(this)
            }
        }.apply {
            // The flag is set on the calling thread before start(), so it is already in place when
            // the worker's result is handled.
            PayManager.isFromAction = isFromAction
            start()
        }
    }

    /**
     * 发起微信支付
     * @param orderData 后台传递微信订单
     */
    fun wechatPay(context: Context?, thirdPartyApi: ThirdPartyApi, orderData: WechatPayOrder?, isFromAction: Boolean = false) {
        // Without WeChat a toast is shown and the method returns before the flag or any request is
        // touched; a null order then returns silently, also leaving the flag unchanged.
        if(!CommonUtils.isWeChatInstalled(context)) {
            ToastUtil.showToastRes(R.string.error_wechat_pay_nointall)
            return
        }
        if(orderData == null) return
        PayManager.isFromAction = isFromAction
        // createWXAPI may return null, so registration and sendReq below are null-safe calls; when
        // it is null no request is sent and no error is reported.
        val api = WXAPIFactory.createWXAPI(context, thirdPartyApi.wechatAppID, true)
            ?.apply {
                registerApp(thirdPartyApi.wechatAppID)
            }
        // Each PayReq field is copied one to one from the server order, so the order must already
        // carry a complete signed set of values.
        val req = PayReq().apply {
            appId = orderData.appid
            partnerId = orderData.partnerid
            prepayId = orderData.prepayid
            packageValue = orderData.packageValue
            nonceStr = orderData.noncestr
            timeStamp = orderData.timestamp
            sign = orderData.sign
        }
        api?.sendReq(req)
    }

    /**
     * 通知统一失败
     */
    fun notifyPayError(errCode: Int) {
        // Only ret_code is filled; the result is wrapped with type "105" and sent whatever
        // isFromAction holds.
        val result = HttpResult<Any>().apply {
            ret_code = errCode
        }
        val payResultToWebView = PayResultToWebView(result, "105")
        val gson = Gson()
        WebMessageHub.sendTypedMessage(
            gson.toJson(payResultToWebView) ?: gson.toJson(Any()),
            "105"
        )
    }

    /**
     * Bound to the main looper, so the event post and web message run on the UI thread whichever
     * thread sent the result.
     */
    private val payHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PAY_RESULT_WHAT -> {
                    val payResult = PayResult().apply {
                        // A non-map obj becomes null through the safe cast, and that null is
                        // passed to setData as is.
                        @Suppress("UNCHECKED_CAST")
                        setData(msg.obj as? Map<String, String>)
                    }
                    val httpResult = HttpResult<Any>()
                    // Only a resultStatus exactly equal to "9000" gives ret_code 0; any other
                    // string, or null, gives -1. A UIupdateBanlanceEvent is posted in both
                    // branches.
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        RxBus.post(UIupdateBanlanceEvent())
                        httpResult.ret_code = 0
                    } else {
                        RxBus.post(UIupdateBanlanceEvent())
                        httpResult.ret_code = -1
                    }
                    // Read when the result arrives, not when the payment started, so it reflects
                    // the most recent launch.
                    if(isFromAction) {
                        val payResultToWebView = PayResultToWebView(httpResult, "105")
                        val gson = Gson()
                        WebMessageHub.sendTypedMessage(
                            gson.toJson(payResultToWebView) ?: gson.toJson(Any()),
                            "105"
                        )
                    }
                }
            }
        }
    }
}

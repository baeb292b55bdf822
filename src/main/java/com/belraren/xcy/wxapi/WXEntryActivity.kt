/*
 * Receives WeChat SDK callbacks and turns each response into a PassportActionResult for
 * PassportSDK. onCreate and onNewIntent hand the intent to the lazily built IWXAPI, which calls
 * back onReq or onResp. onResp sets channel 5 and an action by response type, runs that type's
 * side effect, maps the error code to a message and then finishes the Activity. WXPayEntryActivity
 * inherits all of this unchanged, so pay callbacks take the same path.
 */
package com.belraren.xcy.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.beans.event.UIupdateBanlanceEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_thirdparty.R
import com.zaldanex.allclass.lib_thirdparty.beans.PassportActionResult
import com.zaldanex.allclass.lib_thirdparty.beans.PayResultToWebView
import com.zaldanex.allclass.lib_thirdparty.pay.PayManager
import com.zaldanex.allclass.lib_thirdparty.share.ShareManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信的接口回调
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Built on the first handleIntent call, with the WeChat app ID held by PassportSDK.
     */
    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, PassportSDK.getInstance().wechatAppID, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent in step with the callback now being handled when
        // the Activity is reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        val passportSDK = PassportSDK.getInstance()
        val result = PassportActionResult()
        Log.d("WXEntryActivity", "onResp:" + resp.type)

        // The raw error code is kept whatever the type. A response type that no branch below
        // matches is still reported, with no action assigned here.
        result.code = resp.errCode
        result.channel = 5
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            result.action = 3
            if (result.code == 0) {
                // Only a successful payment posts the balance refresh event.
                RxBus.post(UIupdateBanlanceEvent())
            }

            // When the payment was started from a web action, its result code is also sent to the
            // web side, tagged with the same "105" value as the payload.
            if (PayManager.isFromAction) {
                // 提供统一的支付结果回传 Web 入口
                val payBean = HttpResult<Any>()
                payBean.ret_code = result.code
                val g = Gson()
                var json = g.toJson(PayResultToWebView(payBean, "105"))
                // 序列化结果为 null 时回退为空对象的 JSON
                if (json == null) {
                    json = g.toJson(Any())
                }
                WebMessageHub.sendTypedMessage(json, "105")
            }
        } else if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            result.action = 2
            if (result.code == BaseResp.ErrCode.ERR_OK && resp is SendAuth.Resp) {
                // The token is the authorization code, taken only on success and only when the
                // response is a SendAuth.Resp.
                result.token = resp.code
            }
        } else if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            result.action = 1
            if (result.code == BaseResp.ErrCode.ERR_OK) {
                ShareManager.reportShareResult("wechat")
            }
        }

        // Denied and cancelled get their own messages, success gets none, and every other code
        // gets the default error.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> result.errorMsg = getString(R.string.user_refuse)
            BaseResp.ErrCode.ERR_USER_CANCEL -> result.errorMsg = getString(R.string.user_cancel)
            BaseResp.ErrCode.ERR_OK -> {}
            else -> result.errorMsg = getString(R.string.default_error)
        }
        passportSDK.onPassportActionResult(result)

        // The Activity never sets any content and closes after every response.
        finish()
    }
}

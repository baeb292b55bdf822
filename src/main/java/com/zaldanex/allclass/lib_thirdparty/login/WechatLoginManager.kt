/*
 * Starts a WeChat login. It checks that WeChat is installed, registers the app id from
 * ThirdPartyApi with a new WeChat API instance, and sends an authorization request for user info.
 * login returns without waiting for the user's answer.
 */
package com.zaldanex.allclass.lib_thirdparty.login

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_thirdparty.R
import com.zaldanex.allclass.lib_thirdparty.ThirdPartyApi

/**
 * 微信登录：向微信发起授权请求，授权结果由微信回调 WXEntryActivity
 */
object WechatLoginManager {

    private const val SCOPE_USER_INFO = "snsapi_userinfo"
    /**
     * WeChat hands this state back unchanged with its answer to the request.
     */
    private const val LOGIN_STATE = "xcy_wechat_login"

    fun login(context: Context, thirdPartyApi: ThirdPartyApi) {
        // Without WeChat there is nothing to ask: the user gets a toast and no request is sent.
        if (!CommonUtils.isWeChatInstalled(context)) {
            ToastUtil.showToastRes(R.string.error_wechat_nointall)
            return
        }
        val api = WXAPIFactory.createWXAPI(context, thirdPartyApi.wechatAppID, true)
        // registerApp runs before sendReq, so the request goes out under this app id.
        api.registerApp(thirdPartyApi.wechatAppID)
        val req = SendAuth.Req().apply {
            scope = SCOPE_USER_INFO
            state = LOGIN_STATE
        }
        api.sendReq(req)
    }
}

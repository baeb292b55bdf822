/*
 * Declares the one call that starts a WeChat login from a context.
 */
package com.zaldanex.allclass.lib_thirdparty.login

import android.content.Context

/**
 * 微信登录入口
 */
interface WechatLoginApi {
    fun wechatLogin(context: Context)
}

/*
 * Carries a post-signup flag and auth code into phone binding.
 */
package com.belraren.xcy.usercenter.beans

class BindPhoneIntentBean {
    /**
     * 是否是注册之后标注手机
     */
    var isSignUpBind = false

    /**
     * 手机号码验证码登录成功返回的授权码。用于验证手机号码是否登录成功
     */
    var authCode: String = ""
}

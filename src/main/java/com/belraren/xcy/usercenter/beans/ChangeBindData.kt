package com.belraren.xcy.usercenter.beans

/**
 * 更换手机请求第一步反馈授权码
 */
data class ChangeBindData (var tmp_auth_code: String = "")

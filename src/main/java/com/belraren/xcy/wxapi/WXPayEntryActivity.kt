package com.belraren.xcy.wxapi

/**
 * 微信支付结果回调
 */
class WXPayEntryActivity : WXEntryActivity()

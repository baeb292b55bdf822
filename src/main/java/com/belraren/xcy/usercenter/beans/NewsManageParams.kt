/*
 * Message setting options, where each constant carries the same key string that
 * NewsManageSwitchBean reads.
 */
package com.belraren.xcy.usercenter.beans

enum class NewsManageParams(val param:String) {
    //陌生人私信设置
    StrangerMsg("stranger_msg"),

    //推送私信设置
    PushSetting("priv_msg_notify")
}

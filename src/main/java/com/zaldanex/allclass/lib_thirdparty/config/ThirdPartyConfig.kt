/*
 * Holds compile-time string constants for WeChat app and mini program ids, QQ app credentials and
 * a share tag, read through the companion without an instance.
 */
package com.zaldanex.allclass.lib_thirdparty.config

/**
 * 三方服务相关配置
 */
class ThirdPartyConfig {
    companion object {
        const val defaultEmpty = ""
        const val wechatAppId = "YOUR_WECHAT_APP_ID"
        const val wechatAppSecret = "YOUR_WECHAT_APP_SECRET"
        const val wechatMiniProgramId = "YOUR_WECHAT_MINI_PROGRAM_ID"
        const val qqAppId = "YOUR_APP_ID"
        const val qqAppKey = "YOUR_APP_KEY"
        const val shareTag = "xcy"
    }
}

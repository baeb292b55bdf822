package com.zaldanex.allclass.lib_common

import com.zaldanex.allclass.lib_common.net.DomainManager

/**
 * 环境模式: 生产 / 测试 / 开发 / 预发布.
 */
object AppConfig {
    const val initialMode = 0
    const val secondaryMode = 1
    const val defaultMode = 2
    const val fallbackMode = 3

    /**
     * 初始化传入的模式 (AppBootstrap.init)
     */
    var currentMode = initialMode

    /**
     * 正在使用的环境 (LoginActivity 可切换并保存)
     */
    @JvmStatic
    fun getEnv() = DomainManager.env

    @JvmStatic
    fun getReleaseEnv() = initialMode
}

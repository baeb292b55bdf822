/*
 * Picks and keeps the server hosts per environment. On first use it reads a saved
 * DomainEntityConfig JSON; if none is stored or it fails to parse, switchEnv builds the config for
 * AppConfig.currentMode and saves it. publicDomain is set once in the init block, while
 * getDomainByType, getH5Domain and env read the config, which switchEnv and saveEnvConfig replace
 * or update and write back under the same key.
 */
package com.zaldanex.allclass.lib_common.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.beans.DomainEntity
import com.zaldanex.allclass.lib_common.beans.DomainEntityConfig
import com.zaldanex.allclass.lib_common.util.VoiceSettings

/**
 * 域名管理
 */
object DomainManager {
    /**
     * Each constant is the prefix, a colon and a name, e.g. DOMAIN_API is "Domain:API".
     */
    const val DOMAIN_PREFIX = "Domain"
    const val DOMAIN_NONE = "$DOMAIN_PREFIX:NONE"
    const val DOMAIN_PUBLIC = "$DOMAIN_PREFIX:PUBLIC"
    const val DOMAIN_PASSPORT = "$DOMAIN_PREFIX:PASSPORT"
    const val DOMAIN_API = "$DOMAIN_PREFIX:API"
    const val DOMAIN_USER = "$DOMAIN_PREFIX:USER"
    const val DOMAIN_EVENT = "$DOMAIN_PREFIX:EVENT"
    private val testDomain = "https://config-test.example"
    private val prodDomain = "https://config.example"
    private val devDomain = "https://config-dev.example"
    private val prodDomainAlt = "https://config.example"
    private val testDomainAlt = "https://config-test.example"
    /**
     * Replaced in the init block; switchEnv and saveEnvConfig do not change it.
     */
    var publicDomain = prodDomainAlt

    var config: DomainEntityConfig?=null

    init {
        val configJson = VoiceSettings.getString(AppContext.context, "keyglobaldomainconfig", "")
        if (!configJson.isNullOrEmpty()) {
            // A malformed stored value leaves config null, which leads to switchEnv below.
            config = try {
                Gson().fromJson<DomainEntityConfig>(
                    configJson!!,
                    object : TypeToken<DomainEntityConfig>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        }
        if (config == null) {
            switchEnv(AppConfig.currentMode)
        }
        // With no env recorded, initialMode applies, which selects prodDomainAlt. The system
        // property xcy.public_domain, when set, is the start host whatever the env.
        publicDomain = System.getProperty("xcy.public_domain") ?: when (config?.env?: AppConfig.initialMode) {
            // Modes are matched in this order, so if two AppConfig modes share a value the earlier
            // branch wins; any unmatched env selects testDomainAlt.
            AppConfig.fallbackMode -> prodDomain
            AppConfig.initialMode -> prodDomainAlt
            AppConfig.defaultMode -> devDomain
            else -> testDomainAlt
        }

    }

    /**
     * Takes the bare name such as "API", not a DOMAIN_ constant; returns null for an unknown or
     * null type and whenever config or its entity is null, even for "PUBLIC".
     */
    fun getDomainByType(type: String?): String? {
        return config?.entity?.let {
            if (type != null) {
                when (type) {
                    "PUBLIC" -> publicDomain
                    "PASSPORT" -> it.passport_domain
                    "API" -> it.api_domain
                    "WEB" -> it.h5_domain
                    "USER" -> it.user_domain
                    "EVENT" -> it.event_domain
                    else -> null
                }
            }else{
                null
            }
        }
    }


    /**
     * Falls back to AppConfig.initialMode when no config or env is stored.
     */
    val env get() = config?.env?: AppConfig.initialMode

    /**
     * h5请求域名
     */
    fun getH5Domain() = config?.entity?.h5_domain ?: ""

    /**
     * 修改请求域名
     */
    fun switchEnv(env: Int) {
        // A fresh config replaces any entity saved earlier through saveEnvConfig.
        val domainEntityConfig = DomainEntityConfig()
        domainEntityConfig.env = env
        //服务器兜底走线上、初始化走线上
        if (env == AppConfig.fallbackMode || env == AppConfig.initialMode) {
            //线上环境
            domainEntityConfig.entity = DomainEntity(
                "https://api.example",
                "https://api.example",
                "https://api.example",
                "https://web.example",
                "https://api.example",
                "https://state.example/state",
                "https://control.example/control_nsp",
                "https://chat.example/chat_nsp"
            )
        } else {
            //测试环境
            domainEntityConfig.entity = DomainEntity(
                "https://api-test.example",
                "https://api-test.example",
                "https://api-test.example",
                "https://web-test.example",
                "https://event-test.example",
                "https://state-test.example/state",
                "https://control-test.example/control_nsp",
                "https://chat-test.example/chat_nsp"
            )
        }
        // Saved before config is swapped, so the next start's init block loads this environment
        // instead of falling back to currentMode.
        VoiceSettings.putValue(AppContext.context, "keyglobaldomainconfig", Gson().toJson(domainEntityConfig)?:Gson().toJson(Any()))
        config = domainEntityConfig
    }




    /**
     * 存储指定环境下的配置项
     */
    fun saveEnvConfig(env: Int, entity: DomainEntity) {
        // Unlike switchEnv, this updates the existing config object in place, so the caller's
        // entity is stored as given for that env.
        if (config == null) {
            config = DomainEntityConfig()
        }
        config?.env = env
        config?.entity = entity
        VoiceSettings.putValue(AppContext.context, "keyglobaldomainconfig", Gson().toJson(config)?:Gson().toJson(Any()))
    }

}

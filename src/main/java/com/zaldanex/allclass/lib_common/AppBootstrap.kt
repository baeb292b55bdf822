/*
 * Holds the app-wide startup and session setup. `init` must run first: it stores the `Application`
 * context, launch data and tracker in `AppLifecycleTracker` and `AppBootstrap`, then sets up
 * images, the domain config request, token refresh and global initialization. Most other members
 * read `AppLifecycleTracker.context`, so calling them before `init` fails on the uninitialized
 * lateinit property. The global config and the update red-dot state are kept through
 * `VoiceSettings`, and the update dot is announced to the UI over `RxBus`. Live chat connections
 * take session values from `AuthSession` and hosts from `DomainManager`, and are passed to
 * `ChatController`.
 */
package com.zaldanex.allclass.lib_common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_baseimage.ImageConfig
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.AppUpdateEntity
import com.zaldanex.allclass.lib_common.beans.GlobalConfigEntity
import com.zaldanex.allclass.lib_common.beans.UIEventAppUpdate
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.callback2.AnalyticsTracker
import com.zaldanex.allclass.lib_common.callback2.AppInitializer
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.config.SocketConfig
import com.zaldanex.allclass.lib_livechat.handler.ConversationListener
import com.zaldanex.allclass.lib_utils.FileUtils
import io.reactivex.plugins.RxJavaPlugins

/**
 * App配置信息
 */
object AppBootstrap {

    /**
     * Exposes the object as a static field so Java code can write `AppBootstrap.instance`.
     */
    @JvmField
    val instance = this

    /**
     * 文件常量
     * frescoCacheDir : Fresco 图片缓存目录
     * stateSocketName : 状态长链接的名称号
     */
    private const val frescoCacheDir = "fresco_cache"
    private const val stateSocketName = "state_socket"

    /**
     * 早期初始化方法
     * @param application Application
     * @param launchFlag Int
     * @param versionName String
     * @param clientName String
     * @param mode String
     * @param handle AnalyticsTracker
     */
    @SuppressLint("CheckResult")
    fun init(application: Application, launchFlag: Int, versionName: String, clientName: String, mode: String, handle: AnalyticsTracker) {
        // Stored first so the tracker is available through `AppLifecycleTracker.getTracker` as
        // soon as `init` starts.
        uploadHandle = handle
        // These values must be set before any step below, because the image setup and the later
        // persisted settings read this context.
        AppLifecycleTracker.context = application.applicationContext
        AppLifecycleTracker.launchFlag = launchFlag
        AppLifecycleTracker.versionName = versionName
        AppLifecycleTracker.clientName = clientName
        // An empty mode leaves `AppConfig.currentMode` unchanged. "test" picks `secondaryMode`,
        // "dev" picks `defaultMode`, and any other text, such as "prod", picks `initialMode`.
        if (mode.isNotEmpty()) {
            AppConfig.currentMode = when {
                mode == "test" -> AppConfig.secondaryMode
                mode == "dev" -> AppConfig.defaultMode
                else -> AppConfig.initialMode
            }
        }
        // 注册 Activity 生命周期监听者
        application.registerActivityLifecycleCallbacks(AppLifecycleTracker)
        // 配置 Fresco 图片框架
        ImageHelper.init(
            AppLifecycleTracker.context, ImageConfig.Builder().setCacheName(FileUtils.getAppFilesDir(AppLifecycleTracker.context, frescoCacheDir)?.absolutePath).build()
        )
        // Domain 配置信息
        CommonRepository.requestDomainConfig(DomainManager.env)
        // 刷新 token
        AuthSession.refreshToken()
        // 全局配置信息
        AppInitializer.initialize(AppLifecycleTracker.context)
        // RxJava errors that cannot be delivered to a subscriber come to this handler, which only
        // logs their cause and message instead of using the library's default handling.
        RxJavaPlugins.setErrorHandler { t ->
            Log.e("RxErrorHandler", "cause: ${t?.cause} \n message: ${t?.message}")
        }
    }

    /**
     * 全局配置信息
     */
    var globalConfig : GlobalConfigEntity = GlobalConfigEntity()
        get() {
            // Reads the stored text on every access, so a value written under this key by
            // `VoiceSettings` is seen at once.
            val inputCache = VoiceSettings.getString(AppLifecycleTracker.context, "keyglobaldataconfig", "")
            // With no stored text the getter returns the backing field, which is the last value
            // set in this process or a fresh default.
            if (!inputCache.isNullOrEmpty()) {
                // Malformed JSON and a null parse result both fall back to a default entity, so
                // the getter never returns null.
                field = try {
                    Gson().fromJson<GlobalConfigEntity>(
                        inputCache,
                        object : TypeToken<GlobalConfigEntity>() {}.type
                    )
                } catch (e: Exception) {
                    null
                } ?: GlobalConfigEntity()
            }
            return field
        }
        set(value) {
            field = value
            // Writes through to storage so the next getter call parses the same data back.
            VoiceSettings.putValue(
                AppLifecycleTracker.context,"keyglobaldataconfig",Gson().toJson(value) ?: Gson().toJson(Any())
            )
        }

    /**
     * 渠道号
     * 升级数据
     * 显示升级红点
     */
    lateinit var appChannel: String
    /**
     * Stays null until it is assigned, and both update-dot methods do nothing useful while it is
     * null.
     */
    var appUpdateEntity: AppUpdateEntity? = null
    fun showAppUpdateDot() {
        // Records this update id as seen, which makes `shouldShowAppUpdateDot` return false for
        // that id until a different id arrives.
        appUpdateEntity?.let {
            VoiceSettings.putValue(
                AppLifecycleTracker.context,
                "key_appupdate_reddot",
                it.id
            )
            // 向上层通信
            RxBus.post(UIEventAppUpdate(it))
        }
    }

    /**
     * Should show app update dot
     * type 为 0 时返回 false
     * @param forceCheck
     * @return
     */
    fun shouldShowAppUpdateDot(forceCheck: Boolean = false): Boolean {
        // A type of 0 counts as no update at all, so it yields false even with `forceCheck`.
        val appUpdateEntity: AppUpdateEntity? =
            this.appUpdateEntity?.takeIf { it.type != 0 }
        // For example, type 1 with id 5 and a stored id of 3 gives true; after `showAppUpdateDot`
        // stores 5, it gives false. With `forceCheck` any non-zero type gives true; without it
        // only type 1 can.
        return appUpdateEntity != null && (forceCheck || (
                appUpdateEntity.type == 1 && VoiceSettings.getInt(
                    AppLifecycleTracker.context,
                    "key_appupdate_reddot"
                ) != appUpdateEntity.id))
    }

    /**
     * init 传入的回调接口
     * upload Handle
     */
    var uploadHandle: AnalyticsTracker? = null

    /**
     * debug mode
     */
    var debugMode: Boolean = false

    /**
     * 打开启动页
     * @param appContext Context
     */
    fun openLauncher(appContext: Context) {
        // An implicit intent matched by action, so `startActivity` throws
        // `ActivityNotFoundException` if no activity declares it.
        val intent = Intent("com.belraren.xcy.launcher").apply {
            // `NEW_TASK` is required when the caller passes an application context, and
            // `CLEAR_TASK` removes the existing task so the launcher starts alone.
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        }
        appContext.startActivity(intent)
    }

    /**
     * 释放资源
     */
    fun releaseResources() {
        // Clears the resources held by `ResourceManager` and stops the token refresh timer in
        // `AuthSession`.
        ResourceManager.clean()
        AuthSession.cancelRefreshTimer()
    }

    /**
     * 直接初始化 Chatting 用户初始化传入相应的参数即可
     */
    fun connectLiveChat(callback: ConversationListener) {
        val builder = SocketConfig.builder().apply {
            setVersion(AppLifecycleTracker.versionName)
            // The user id serves as both the account id and the room key.
            setAccountId(AuthSession.userId)
            setRoomKey(AuthSession.userId)
            setClientType("android")
            setSendChannel("user")    //发送消息渠道
            setLogTag(stateSocketName)
            setCallback(callback)
        }
        // The access token is passed as the anchor id.
        builder.setAnchorId(AuthSession.accessToken)
        builder.setLogTag(stateSocketName)
        // Without a loaded domain config, the connection is built with an empty host list.
        val hosts = DomainManager.config?.entity?.state_server_list
        ChatController.enterRoom(builder.setHosts(hosts ?: emptyList()).build())
    }

    /**
     * 关闭长链接
     */
    fun closeLiveChat() {
        ChatController.exit()
    }

    /**
     * 关闭当前长链接
     */
    fun restartLiveChat() {
        // Only closes the connection; connecting again needs a new `connectLiveChat` call.
        closeLiveChat()
    }
}

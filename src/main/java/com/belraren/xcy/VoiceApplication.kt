/*
 * Sets up process-wide state when the application starts and releases it when it terminates.
 * onCreate first stores the distribution channel in AppBootstrap.appChannel, because the
 * main-process SDK setup, crash reporting and push setup all read it afterwards. The SDK setup in
 * initSdks runs only when the current process name equals the package name. SupportManager and
 * PushControl are initialised in every process.
 */
package com.belraren.xcy

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.upload.UploadImpl
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_thirdparty.PushControl
import com.zaldanex.allclass.lib_voice_ui.VoiceLifecycleCallbacks
import com.belraren.xcy.crash.CrashReporter
import com.belraren.xcy.route.ActionParser
import com.belraren.xcy.support.SupportManager
import com.leon.channel.helper.ChannelReaderUtil

class VoiceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // 初始化channel
        AppBootstrap.appChannel = getChannel(this)
        if (isMainProcess(this)) {
            //主进程初始化配置
            initSdks()
        }
        SupportManager.instance.init(this)
        PushControl.init(this, AppBootstrap.appChannel, AppConfig.environment)

    }

    override fun onTerminate() {
        super.onTerminate()
        AppBootstrap.instance.releaseResources()
        VoiceLifecycleCallbacks.clearDisposables()
    }

    private fun initSdks() {
        // AppBootstrap is initialised first here. Then the tracker's route parser and upload
        // handle are assigned, and the passport and crash setups follow; the crash setup receives
        // the channel resolved in onCreate.
        AppBootstrap.instance.init(this,
            AppConfig.versionCode,
            AppConfig.versionName,
                "murmurcn",
            AppConfig.environment,
            PassportSDK.getInitConfig())
        AppLifecycleTracker.instance.routeParser = ActionParser.instance
        AppLifecycleTracker.instance.uploadHandle = UploadImpl.instance
        VoiceLifecycleCallbacks.register(this)
        PassportSDK.getInstance().passportInit(this)
        CrashReporter.initAndSetChannel(this,AppBootstrap.appChannel)
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid. Returns null
     * when the system gives no list or no matching entry has a name.
     */
    fun getProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = am.runningAppProcesses
        if (runningApps == null) {
            return null
        }
        for (proInfo in runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName
                }
            }
        }
        return null
    }

    fun isMainProcess(context: Context): Boolean {
        // A null from getProcessName makes this false, so a process whose name cannot be found is
        // treated as not the main one and skips initSdks.
        return context.packageName == getProcessName(context)
    }

    /**
     * The default is used when the channel reader returns null or an empty string; any other value
     * is returned unchanged.
     */
    private fun getChannel(context: Context, defaultChannel: String = "xcy_as"): String {
        val channelName = ChannelReaderUtil.getChannel(context)
        return if (!channelName.isNullOrEmpty()) channelName else defaultChannel
    }
}

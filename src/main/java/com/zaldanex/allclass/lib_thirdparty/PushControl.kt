/*
 * Sets up Umeng push and analytics, picking test or production credentials from the build
 * environment given to init. init stores that environment, configures the ACCS client with the tag
 * "default" and pre-initializes UMConfigure. In a non-main process it then calls initUmeng
 * directly; in the main process it does so on a new thread, and only when the agreement flag is
 * already stored. initUmeng writes that flag in the main process, completes UMConfigure.init and
 * registers PushManager.
 */
package com.zaldanex.allclass.lib_thirdparty

import android.content.Context
import android.util.Log
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_thirdparty.push.PushManager
import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.agoo.TaobaoRegister
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils

object PushControl {
    /**
     * This is "prod" until init overwrites it; appKey and appSecret read it on every access, so
     * any other value selects the test credentials.
     */
    private var buildEnv = "prod";

    private const val AGREED_KEY = "agreed_p_agreement"

    private val appKey: String
        get() {
            return if (isProd()) PROD_APP_KEY else TEST_APP_KEY
        }

    private val appSecret: String
        get() {
            return if (isProd()) PROD_APP_SECRET else TEST_APP_SECRET
        }

    private fun isProd(): Boolean {
        return buildEnv == "prod"
    }

    private const val TEST_APP_KEY = "YOUR_UMENG_TEST_APP_KEY"
    private const val PROD_APP_KEY = "YOUR_UMENG_PROD_APP_KEY"
    private const val TEST_APP_SECRET = "YOUR_UMENG_TEST_APP_SECRET"
    private const val PROD_APP_SECRET = "YOUR_UMENG_PROD_APP_SECRET"

    fun isAgreed(): Boolean {
        // The flag is stored as an int, any value above 0 counts as agreed, and initUmeng writes
        // 1.
        return VoiceSettings.getInt(AppLifecycleTracker.context, AGREED_KEY) > 0
    }

    fun init(context: Context, channel: String, buildEnv: String) {
        Log.d("PushControl", "channel:" + channel + ", buildEnv:" + buildEnv)
        // This must be set before appKey or appSecret are read below, or the previous
        // environment's credentials would be used.
        this.buildEnv = buildEnv
        // ACCS setup errors are printed and swallowed so the Umeng pre-init below still runs.
        try {
            var mBuilder = AccsClientConfig.Builder()
            mBuilder.setAppKey("umeng:" + appKey)
            mBuilder.setAppSecret(appSecret)
            mBuilder.setTag("default")
            ACCSClient.init(context, mBuilder.build())
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UMConfigure.setLogEnabled(!isProd());
        UMConfigure.preInit(context, appKey, channel)
        // In the main process without a stored agreement, only preInit has run when init returns.
        if (UMUtils.isMainProgress(context)) {
            if (isAgreed()) {
                Thread(Runnable { initUmeng(context, channel) }).start()
            }
        } else {
            initUmeng(context, channel)
        }
    }


    fun initUmeng(context: Context, channel: String) {
        if (UMUtils.isMainProgress(context)) {
            // Storing the flag lets the next init in the main process start initUmeng on its own.
            VoiceSettings.putValue(AppLifecycleTracker.context, AGREED_KEY, 1)
        }

        UMConfigure.init(
            context,
            appKey,
            channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            appSecret
        )

        PushManager.register(context)
    }
}

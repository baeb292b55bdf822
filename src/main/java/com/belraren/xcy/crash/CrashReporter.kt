package com.belraren.xcy.crash

import android.content.Context
import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.b0
import io.reactivex.c0
import io.reactivex.y0.b_2
import io.reactivex.z

object CrashReporter {

    fun initAndSetChannel(context: Context, channel: String = "") {
        // True only when the domain environment equals the initial mode; this picks which Bugly
        // app id is used.
        val initialMode = DomainManager.env == AppConfig.initialMode
        // Setup runs on the b_2.b() scheduler and the caller does not wait for it.
        z.a(InitTask(context, initialMode, channel))
                .c(b_2.b())
                .E()
    }

    // Runs the Bugly setup on the scheduler it is subscribed on; the emitter is never signalled.
    private class InitTask internal constructor(private val context: Context, private val isInitialMode: Boolean, private val channel: String) : c0<Unit> {

        override fun a(emitter: b0<Unit>) {
            if (isInitialMode) {
                CrashReport.initCrashReport(context, "<bugly-app-id-initial>", true)
            } else {
                CrashReport.initCrashReport(context, "<bugly-app-id>", true)
            }
            // Runs after either init branch; an empty channel is passed unchanged.
            CrashReport.setAppChannel(context, channel)
        }
    }
}

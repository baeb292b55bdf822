package com.belraren.xcy.crash

import android.content.Context
import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

object CrashReporter {

    fun initAndSetChannel(context: Context, channel: String = "") {
        // True only when the domain environment equals the initial mode; this picks which Bugly
        // app id is used.
        val initialMode = DomainManager.env == AppConfig.initialMode
        // Setup runs on the io scheduler and the caller does not wait for it.
        Observable.create(InitTask(context, initialMode, channel))
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    // Runs the Bugly setup on the scheduler it is subscribed on; the emitter is never signalled.
    private class InitTask internal constructor(private val context: Context, private val isInitialMode: Boolean, private val channel: String) : ObservableOnSubscribe<Unit> {

        override fun subscribe(emitter: ObservableEmitter<Unit>) {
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

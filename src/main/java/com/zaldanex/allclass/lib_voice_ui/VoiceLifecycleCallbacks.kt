/*
 * Counts activity starts and stops to detect when the app comes to the front or goes to the
 * background, attaches resumed FragmentActivity instances to RoomFloatController, and keeps
 * WebBridgeHelper.liveInfo in step with room join and exit events. Starting a broadcast takes two
 * passes: checkAndPrepare without the flag asks for audio and video permissions, and the result
 * for request code 2 calls it again with checked true. That second call asks RoomRepository to
 * prepare the live and opens the record room. Rx subscriptions share one CompositeDisposable.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_utils.PermissionUtils
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object VoiceLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    val instance: VoiceLifecycleCallbacks get() = this

    private var disposables = CompositeDisposable()
    /**
     * Started activities minus stopped ones; 0 means no activity of the app is started.
     */
    private var foregroundCount = 0


    fun getDisposables(): CompositeDisposable {
        return disposables
    }

    /**
     * Subscriptions added earlier stay in the replaced composite and can no longer be reached
     * through this object.
     */
    fun setDisposables(disposables: CompositeDisposable) {
        this.disposables = disposables
    }

    /**
     * clear disposes every subscription in the composite, including the join and exit listeners
     * added by register, but the composite still accepts new additions.
     */
    fun clearDisposables() {
        disposables
            .clear()
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)

        // 监听进出房间事件，同步直播信息
        disposables.add(com.zaldanex.allclass.lib_common.bus.RxBus.subscribe(
            com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventJoinRoom::class
        ) {
            // Copies anchor id, live id, live key and nickname from the join event into the web
            // bridge's liveInfo.
            com.zaldanex.allclass.lib_common.web.WebBridgeHelper.liveInfo =
                com.zaldanex.allclass.lib_common.beans.WebLiveInfo(
                    pfid = it.getAnchorId(),
                    live_id = it.getLiveId(),
                    live_key = it.getLiveKey(),
                    nickname = it.getNickName()
                )
        })
        disposables.add(com.zaldanex.allclass.lib_common.bus.RxBus.subscribe(
            com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventExitRoom::class
        ) {
            com.zaldanex.allclass.lib_common.web.WebBridgeHelper.liveInfo = null
        })
    }



    fun checkAndPrepare(act: Activity, checked: Boolean = false) {
        if (checked) {
            // Holds the subscription so that doFinally, which reads it only when the stream ends,
            // can remove it from the composite and finished requests do not accumulate there.
            var pending: Disposable? = null
            val prepareDisposable =
                RoomRepository.instance.prepareVoiceLive().observeOn(AndroidSchedulers.mainThread())
                    .doFinally { pending?.let { disposables.remove(it) } }
                    .subscribe(Consumer<RoomPrepareInfo> { roomPrepareInfo: RoomPrepareInfo? ->
                        // 准备开播成功，进入开播页
                        RoomLauncher.launchRecordRoom(act, null, roomPrepareInfo, false)
                    }, Consumer<Throwable> {
                        ToastUtil.showToast(
                            ErrorHelper.getErrorMessage(
                                it
                            )
                        )
                    })
            pending = prepareDisposable
            disposables?.add(prepareDisposable)
        } else {
            // 检查权限
            PermissionUtils.requestAvPermissions(act)
        }
    }

    fun onRecordPermissionResult(
        act: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 2 is handled; other codes are ignored. An empty grantResults array
        // (an interrupted request) grants nothing.
        if (requestCode == 2) {
            if (grantResults.isEmpty()) return
            // A single denied permission shows the no-access toast and returns before any
            // preparing starts.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastRes(R.string.torecord_err_no_accessright)
                    return
                }
            }
            checkAndPrepare(act, true)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment compares the old value: the first start moves 0 to 1 and signals the app
        // came to the front; a second started activity makes it 2 and signals nothing.
        if (foregroundCount++ == 0) {
            com.zaldanex.allclass.lib_livechat.config.ChatController.onAppFront()
            com.zaldanex.allclass.lib_common.bus.RxBus.post(com.zaldanex.allclass.lib_common.beans.event.UIAppForegroundEvent())
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Runs on every resume, so RoomFloatController is given each activity as it comes to the
        // foreground; plain Activity subclasses are skipped.
        if (activity is androidx.fragment.app.FragmentActivity) {
            com.zaldanex.allclass.lib_voice_ui.room.independent.RoomFloatController.attachActivity(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement compares the new value, so only the stop that takes the count from 1 to 0
        // signals background; when switching activities the new one starts before the old one
        // stops, so the count stays above 0.
        if (--foregroundCount == 0) {
            com.zaldanex.allclass.lib_livechat.config.ChatController.onAppBackground()
            com.zaldanex.allclass.lib_common.bus.RxBus.post(com.zaldanex.allclass.lib_common.beans.event.UIAppBackgroundEvent())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

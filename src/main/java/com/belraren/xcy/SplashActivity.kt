/*
 * Shows the splash screen with a countdown, then routes the user onward through the shared route
 * parser and finishes. An Rx timer counts down from 3 seconds. An open-ad event from RxBus loads
 * the ad image, reveals the skip control and restarts the timer for the ad's stay time. Skip, ad
 * tap and timer completion all go through handleAction, which disposes the timer and the bus
 * subscription before routing. When an existing task is only brought to the front, the activity
 * handles a launcher push intent and closes at once.
 */
package com.belraren.xcy

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle

import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.event.UIOpenAdEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_thirdparty.push.MfrMessageActivity
import com.zaldanex.allclass.lib_thirdparty.push.PushManager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.content_splash.*

class SplashActivity : MfrMessageActivity() {
    var timerDisposable: Disposable? = null
    var actionEntity: ActionEntity? = null

    var disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Debug mode follows the debuggable flag of the installed build.
        AppBootstrap.debugMode = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        // The activity was brought forward in an existing task rather than freshly launched, so no
        // splash UI is built. Only a launcher intent gets routed before finishing.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            handlePushIntent()
            finish()
            return
        }
        setContentView(R.layout.content_splash)
        StatusBarUtil.setTransparent(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setLayoutFullscreen(this)
        }
        setupViews()
    }

    private fun disposeAll() {
        timerDisposable?.dispose()
        // The CompositeDisposable is disposed, not cleared, so anything added to it later is
        // disposed immediately.
        disposables.dispose()
    }

    private fun handlePushIntent() {
        if (PushManager.isLauncherIntent(intent)) {
            handleAction(null)
        }
    }

    // Routing depends on login state. A user who is not logged in goes to actionCode10. A new user
    // (is_new_user > 0) goes to actionCode7, and any ad action is dropped. Otherwise actionCode9
    // is routed with the push message from the intent, or an empty object when there is none,
    // followed by the tapped ad action if there is one.
    private fun handleAction(action: ActionEntity?) {
        disposeAll()
        if (AuthSession.isLoggedIn) {
            if (AuthSession.authUser.is_new_user > 0) {
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode7
                AppLifecycleTracker.routeParser!!.parserRouteAction(
                    this,
                    entity
                )
            } else {
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode9
                entity.param =
                    PushManager.extractPushMessage(intent) ?: Any()

                AppLifecycleTracker.routeParser!!.parserRouteAction(
                    this,
                    entity
                )

                action?.let {
                    AppLifecycleTracker.routeParser!!.parserRouteAction(
                        this,
                        it
                    )
                }
            }
        } else {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode10
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, entity)
        }
        finish()
    }

    private fun setupViews() {
        ll_timer.setOnClickListener { handleAction(null) }
        // A tap on the ad does nothing until an open-ad event has supplied actionEntity.
        sd_ad_img.setOnClickListener {
            //跳转到广告
            actionEntity?.let {
                handleAction(it)
            }
        }

        //倒计时3s后跳转
        startCountdown()

        //隐藏跳过按钮
        setVisible(ll_timer, false)

        //监听开屏广告
        disposables.add(
            RxBus.subscribe(UIOpenAdEvent::class) {
                // On each ad event the image and action are replaced, skip becomes visible, and
                // the countdown restarts from max(3, adStayTime). For example, a stay time of 1
                // gives 3 seconds and a stay time of 5 gives 5.
                sd_ad_img.also { iv ->
                    ImageHelper.loadUrl(iv, it.openADData.banner?.cover)
                }
                actionEntity = it.openADData.action

                ll_timer?.also {
                    setVisible(it, true)
                }

                //更新倒计时
                startCountdown(3L.coerceAtLeast(it.openADData.adStayTime))
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a pending countdown from routing after the screen is gone.
        disposeAll()
    }

    // The previous timer is disposed first, so two countdowns never run at once. intervalRange
    // emits 1..countdownSecond, one value per second after a one-second delay. With 3 the label
    // reads 3, then 2, 1, 0, and completion then calls handleAction.
    private fun startCountdown(countdownSecond: Long = 3L) {
        timerDisposable?.dispose()

        tv_timer?.text = countdownSecond.toString()

        timerDisposable = Flowable.intervalRange(1L, countdownSecond, 1L, 1L, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Consumer<Long> {
                tv_timer.text = (countdownSecond - it).toString()
            })
            .doOnComplete(Action {
                handleAction(null)
            })
            .subscribe()
    }
}

/*
 * Shows two room features: a lucky-wheel icon with a timed entry animation and a repeating
 * breathing animation, and a lucky-time overlay with a seconds countdown. Data comes from
 * RoomWheelViewModel. Each luckyWheelLiveData emission runs refreshWheel, which resets all views,
 * shows the wheel if the room has one and then redraws lucky time. Socket notifications on RxBus
 * update or end lucky time. All timers run on the computation scheduler and are observed on the
 * main thread, and they are held in three places so each can be cancelled on its own on pause,
 * notification or detach.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.AnimationListener
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.misc.isVisible
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyTimeInfo
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLuckyWheelNotify
import com.zaldanex.allclass.lib_voice_ui.room.component.view.LuckyWheelPromptPopup
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomWheelViewModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * @description 开运时光模块 + 幸运转盘模块
 */
class RoomWheelModuleView(storeHolder: ViewModelStoreHolder) :
    AbstractModuleView<RoomWheelViewModel>(storeHolder) {

    /**
     * Created on first access from the holder's store, with this module view passed as the
     * factory; the cast requires the holder to be a ViewModelStore.
     */
    override val viewModel: RoomWheelViewModel by lazy {
        ViewModelProvider(viewModelStoreHolder as ViewModelStore, this)[RoomWheelViewModel::class.java]
    }

    /**
     * Built lazily with the activity, so the popup is created only when the prompt is first shown.
     */
    private val luckyWheelPrompt: LuckyWheelPromptPopup by lazy { LuckyWheelPromptPopup(activity) }
    /**
     * Holds the one-second start delay and the per-second countdown of the current lucky time;
     * cleared on each new lucky time, on an end notification and on detach.
     */
    private val luckyTimeDisposables = CompositeDisposable()
    /**
     * The three-second timer before the wheel entry animation; replaced each time refreshWheel
     * finds a wheel.
     */
    private var wheelDisposable: Disposable? = null
    /**
     * The 30-second breathing ticker; cancelled on pause and restarted on resume only when
     * pendingRefresh is set.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Wall-clock millis of the last breathing tick that passed the filter; 0 means none yet, which
     * makes the delay computation clamp to 0.
     */
    private var lastUpdateTime = 0L
    /**
     * Set once a breathing ticker started with a delay has ticked; resetLuckyViews clears it.
     */
    private var pendingRefresh = false

    // ==================== Lifecycle ====================

    override fun onBind() {
        super.onBind()
        // The result arrives through luckyWheelLiveData, which observeViewModel routes to
        // refreshWheel.
        viewModel.loadLuckyWheel()
    }

    override fun onPause() {
        super.onPause()
        // Only breathing ticks stop while paused; the lucky-time countdown and the wheel timer
        // keep running.
        cancelCountdown()
    }

    override fun onResume() {
        super.onResume()
        // Restarts breathing with no extra delay, though startBreathing still waits out what is
        // left of 30 seconds since the last tick, e.g. a tick 12 s ago gives an 18 s first delay.
        if (pendingRefresh) {
            startBreathing()
        }
    }

    override fun markLoaded() {
        super.markLoaded()
        // The wheel of the room, once the room is entered (fetching needs the room's data).
        viewModel.loadLuckyWheel()
        // Kept in disposables, separate from luckyTimeDisposables, so clearing lucky-time work does not
        // drop this subscription.
        disposables.add(
            RxBus.subscribe(IMEventLuckyWheelNotify::class) {
                when (it.msg_type) {
                    // Type 1 stores the new times and redraws lucky time. Type 2 stops it and
                    // resets every lucky view; the wheel container stays while the room has a
                    // wheel. Other types are ignored.
                    1 -> {
                        viewModel.updateLuckyTimes(it.lucky_time, it.gold_lucky_time)
                        refreshLuckyTime()
                    }
                    2 -> {
                        luckyTimeDisposables.clear()
                        resetLuckyViews()
                        // resetLuckyViews hid the container, so it is shown again here when the
                        // room has a wheel; the wheel icon's own visibility was not touched.
                        itemView.findViewById<RelativeLayout>(R.id.room_bottom_wheel).setVisible(viewModel.hasLuckyWheel())
                    }
                }
            }
        )
    }

    // ==================== Observation ====================

    override fun observeViewModel() {
        super.observeViewModel()
        // LiveData calls this on each new wheel info, and again with the latest value when
        // lifecycleOwner becomes active.
        viewModel.luckyWheelLiveData.observe(lifecycleOwner, Observer<LuckyWheelInfo> {
            refreshWheel()
        })
    }

    // ==================== Binding clicks ====================

    override fun bindClicks() {
        // Opens the wheel page through the route parser as action 1001, with a full-height web
        // intent on a fully transparent background.
        itemView.findViewById<ImageView>(R.id.lucky_wheel_icon).setOnClickListener {
            val activity: FragmentActivity? = activity
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode1001
            // The no-arg constructor is looked up with access forced on, so this works even if
            // that constructor is not public.
            val constructor = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val param: Any = constructor.newInstance()
            entity.param = param
            val intent = param as WebIntent
            intent.url = viewModel.getLuckyWheelUrl()
            intent.heightRatio = 1.0f
            intent.backgroundcolor = "#00000000"
            if (activity != null) {
                // Throws if AppContext.routeParser is null. Without an activity, the click does
                // nothing.
                AppContext.routeParser!!.parserRouteAction(activity, entity)
            }
        }

        // Same route as the wheel icon but opens the lucky-time page; the overlay is visible only
        // during a countdown.
        itemView.findViewById<FrameLayout>(R.id.lucky_time_overlay).setOnClickListener {
            val activity: FragmentActivity? = activity
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode1001
            val constructor = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val param: Any = constructor.newInstance()
            entity.param = param
            val intent = param as WebIntent
            intent.url = viewModel.getLuckyTimeH5Url()
            intent.heightRatio = 1.0f
            intent.backgroundcolor = "#00000000"
            if (activity != null) {
                AppContext.routeParser!!.parserRouteAction(activity, entity)
            }
        }
    }

    // ==================== Detach ====================

    override fun onDetach() {
        super.onDetach()
        // Wheel and lucky-time timers are stopped before the views are reset, so no queued tick
        // shows them again.
        wheelDisposable?.dispose()
        luckyTimeDisposables.clear()
        resetLuckyViews()
        cancelCountdown()
    }

    // ==================== Lucky Time ====================

    private fun refreshLuckyTime() {
        // Runs on type 1 notifications and at the end of refreshWheel; a null info passes to
        // showLuckyTimeInfo, which then does nothing.
        val info = viewModel.getCurLuckyTime()
        viewModel.updateDeadline(info)
        showLuckyTimeInfo(info)
    }

    private fun showLuckyTimeInfo(info: LuckyTimeInfo?) {
        // With no info, or no time left, this returns before clearing, so any running countdown
        // and its views stay as they are.
        if (info == null) return

        val totalSeconds = viewModel.getRemainSeconds(info)
        if (totalSeconds <= 0L) return
        // Cancels any earlier delay or countdown so two countdowns never write the same text.
        // clear keeps luckyTimeDisposables usable for the new ones.
        luckyTimeDisposables.clear()

        // Icon and winning-rate text come straight from info.
        ImageHelper.loadUrl(
            itemView.findViewById<SimpleDraweeView>(R.id.lucky_time_icon),
            info.luckyTimeImg
        )
        itemView.findViewById<TextView>(R.id.lucky_time_winning_rate).text =
            activity.getString(R.string.lucky_time_winning_rate, info.winningRate)

        // Plays the opening animation once; it hides itself on stop, which also lifts the pause
        // that hasAnimatingViews puts on breathing.
        itemView.findViewById<SimpleDraweeView>(R.id.lucky_time_anim).setVisible(true)
        ImageHelper.loadResource(
            itemView.findViewById<SimpleDraweeView>(R.id.lucky_time_anim),
            R.drawable.lucky_time_anim,
            ImageOptions.Builder().setAutoPlay(true).setLoopCount(1)
                .setControllerListener(ResizingImageListener(object : AnimationListener {
                    override fun onAnimationStop(drawable: AnimatedDrawable2) {
                        itemView.findViewById<SimpleDraweeView>(R.id.lucky_time_anim).setVisible(false, true)
                    }
                })).build()
        )

        // After one second the countdown starts from totalSeconds - 1, so the wait counts as the
        // first second: with 10 s left the countdown runs from 9.
        luckyTimeDisposables.add(
            Completable.timer(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    startLuckyCountdown(totalSeconds - 1)
                }
        )

        // Alpha 0 hides the wheel icon and its animation behind the lucky-time views without
        // changing their visibility; the last countdown tick restores it.
        setIconAlpha(false)
    }

    private fun startLuckyCountdown(total: Long) {
        // intervalRange(1, total) emits 1 through total, one per second starting at once, and the
        // text shows total - it (%s then a literal s): with total 9 it reads 8s down to 0s, and
        // the tick equal to total hides the overlay and background and restores the icon.
        luckyTimeDisposables.add(
            Flowable.intervalRange(1, total, 0, 1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe {
                    itemView.findViewById<TextView>(R.id.lucky_time_count).text =
                        String.format("%ss", total - it)
                    if (it == total) {
                        itemView.findViewById<SimpleDraweeView>(R.id.room_decorate_bg).setVisible(false)
                        itemView.findViewById<FrameLayout>(R.id.lucky_time_overlay).setVisible(false)
                        setIconAlpha(true)
                    }
                }
        )
        // These views are shown after subscribing, but ticks reach the main thread through its
        // queue, so even the first tick lands after they are visible.
        itemView.findViewById<FrameLayout>(R.id.lucky_time_overlay).setVisible(true)
        itemView.findViewById<SimpleDraweeView>(R.id.room_decorate_bg).setVisible(true)
        ImageHelper.loadResource(
            itemView.findViewById<SimpleDraweeView>(R.id.room_decorate_bg),
            R.drawable.lucky_wheel_decorate_anim
        )
        // Shown on every countdown start, including one from a repeated type 1 notification.
        ToastUtil.showToastRes(R.string.lucky_time_opened)
    }

    // ==================== Wheel ====================

    private fun refreshWheel() {
        // Starts from a clean state: the container and lucky-time views are hidden, and alpha and
        // pendingRefresh are reset before rebuilding from the view model.
        resetLuckyViews()
        if (viewModel.hasLuckyWheel()) {
            itemView.findViewById<RelativeLayout>(R.id.room_bottom_wheel).setVisible(true)
            itemView.findViewById<ImageView>(R.id.lucky_wheel_icon).setVisible(true)
            scheduleWheelAnim()
        } else {
            itemView.findViewById<RelativeLayout>(R.id.room_bottom_wheel).setVisible(false)
        }
        // Lucky time is drawn after the wheel, so its alpha 0 on the wheel icon is not undone by
        // the reset above.
        refreshLuckyTime()
    }

    private fun scheduleWheelAnim() {
        // Drops a pending entry animation, so repeated refreshes within three seconds play it only
        // once.
        wheelDisposable?.dispose()
        wheelDisposable = Completable.timer(3, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The prompt popup is shown only when checkAndMarkPopupShown returns true.
                if (viewModel.checkAndMarkPopupShown()) {
                    luckyWheelPrompt.showAtAnchor(
                        itemView.findViewById<ImageView>(R.id.lucky_wheel_icon)
                    )
                }
                itemView.findViewById<SimpleDraweeView>(R.id.lucky_wheel_anim).setVisible(true)
                // The static icon is hidden while the one-shot animation plays in its place.
                itemView.findViewById<ImageView>(R.id.lucky_wheel_icon).setVisible(false, true)
                ImageHelper.loadResource(
                    itemView.findViewById<SimpleDraweeView>(R.id.lucky_wheel_anim),
                    R.drawable.lucky_wheel_anim,
                    ImageOptions.Builder().setAutoPlay(true).setLoopCount(1)
                        .setControllerListener(ResizingImageListener(object : AnimationListener {
                            override fun onAnimationStop(drawable: AnimatedDrawable2) {
                                itemView.findViewById<SimpleDraweeView>(R.id.lucky_wheel_anim).setVisible(false)
                                itemView.findViewById<ImageView>(R.id.lucky_wheel_icon).setVisible(true)
                                // After the animation, breathing starts with an extra 10-second
                                // delay; once it ticks, pendingRefresh is set so resume restarts
                                // it.
                                startBreathing(10)
                            }
                        })).build()
                )
            }
    }

    // Plays the breathing animation on the wheel icon every 30 seconds while no other animation runs
    private fun startBreathing(delayTime: Long = 0L) {
        // Only one breathing ticker runs at a time.
        cancelCountdown()
        // The first delay is delayTime plus whatever part of 30 s has not yet passed since
        // lastUpdateTime, in whole seconds and at least 0: with delayTime 10 and a tick 12.5 s
        // ago, 30 - 12 gives 18, so 28 s; with lastUpdateTime 0 it is just delayTime.
        countdownDisposable = Flowable.interval(
            delayTime + (30L - (System.currentTimeMillis() - lastUpdateTime) / 1000L).coerceAtLeast(0L),
            30L,
            TimeUnit.SECONDS,
            Schedulers.computation()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureLatest()
            .filter { !hasAnimatingViews() }
            .doOnNext {
                if (delayTime > 0) pendingRefresh = true
                lastUpdateTime = System.currentTimeMillis()
            }
            .subscribe {
                itemView.findViewById<ImageView>(R.id.lucky_wheel_icon)
                    .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_breath))
            }
    }

    private fun cancelCountdown() {
        countdownDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    // ==================== Animation helpers ====================

    private fun hasAnimatingViews(): Boolean {
        // Both one-shot animations hide themselves on stop, so their visibility stands for whether
        // they are playing.
        return itemView.findViewById<SimpleDraweeView>(R.id.lucky_time_anim).isVisible()
                || itemView.findViewById<SimpleDraweeView>(R.id.lucky_wheel_anim).isVisible()
    }

    /**
     * Uses alpha rather than visibility, so the icon keeps its place and its visibility state.
     */
    private fun setIconAlpha(alpha: Boolean) {
        val alphaVal = if (alpha) 1.0f else 0.0f
        itemView.findViewById<ImageView>(R.id.lucky_wheel_icon).alpha = alphaVal
        itemView.findViewById<SimpleDraweeView>(R.id.lucky_wheel_anim).alpha = alphaVal
    }

    /**
     * Hides the container, animations and overlay, but leaves the wheel icon's visibility
     * unchanged.
     */
    private fun resetLuckyViews() {
        itemView.findViewById<SimpleDraweeView>(R.id.room_decorate_bg).setVisible(false)
        itemView.findViewById<RelativeLayout>(R.id.room_bottom_wheel).setVisible(false)
        setIconAlpha(true)
        itemView.findViewById<SimpleDraweeView>(R.id.lucky_wheel_anim).setVisible(false, true)
        itemView.findViewById<SimpleDraweeView>(R.id.lucky_time_anim).setVisible(false, true)
        itemView.findViewById<FrameLayout>(R.id.lucky_time_overlay).setVisible(false)
        itemView.findViewById<TextView>(R.id.lucky_time_count).text = ""
        // Resume will not restart breathing until a new delayed ticker has ticked.
        pendingRefresh = false
    }
}

/*
 * Shows a notice that slides in from off screen on the left, sweeps a light strip across it, then
 * slides back out. showHourNotice stores pending texts and calls showPending, which starts a
 * slide-in only when nothing is showing. The slide-in's end starts scheduleDismiss, whose
 * per-second ticks run the sweep, the text swap and the slide-out. The slide-out's end calls
 * showPending again, picking up texts stored meanwhile. The visible flag, the pending texts and
 * the single timer subscription are shared across these steps.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_hour_list_nofify.view.*
import java.util.concurrent.TimeUnit

class HourListNotifyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Off-screen x for both layouts, -400dp in pixels; the start of slide-ins and the end of
     * slide-outs.
     */
    private val hiddenX = DensityUtils.dp2px(-400f)
    /**
     * True from the start of a slide-in until its slide-out ends; while true, new texts only wait
     * in upText and downText.
     */
    private var visible = false

    private var upText: String? = null
    private var downText: String? = null
    private var disposable: Disposable? = null

    init {
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.item_hour_list_nofify, this, true)
        // Both layouts start parked off screen, so nothing shows before the first notice.
        hour_list_prompt_layout.x = hiddenX
        hour_list_light_layout.x = hiddenX
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the tick timer so its callbacks no longer start animations on a detached view.
        disposable?.dispose()
    }

    private fun animatePromptOut() {
        ObjectAnimator.ofFloat(hour_list_prompt_layout, "translationX", 0f, hiddenX).apply {
            duration = 1000
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The flag is cleared before showPending so a notice queued during the display
                    // can start right away.
                    visible = false
                    showPending()
                }
            })
        }
    }

    private fun animateLight() {
        // The strip ends 100px past the prompt's measured width, so it fully crosses the prompt
        // whatever its length.
        ObjectAnimator.ofFloat(hour_list_light_layout, "translationX", hiddenX, hour_list_prompt_layout.width.toFloat() + 100).apply {
            duration = 2000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    setVisible(hour_list_light_layout, false)
                }

                override fun onAnimationStart(animation: Animator?) {
                    setVisible(hour_list_light_layout, true)
                }
            })
        }.start()
    }

    private fun animatePromptIn(up: String?, down: String?) {
        // Slides past the resting spot to 20dp, then eases back to 0 over 400ms; the dismiss
        // schedule starts when the first leg ends.
        ObjectAnimator.ofFloat(hour_list_prompt_layout, "translationX", hiddenX, DensityUtils.dp2px(20f)).apply {
            duration = 1000
            startDelay = 100
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    ObjectAnimator.ofFloat(hour_list_prompt_layout, "translationX", DensityUtils.dp2px(20f), 0f).apply {
                        duration = 400
                        start()
                    }
                    scheduleDismiss(up, down)
                }
            })
        }.start()
    }

    fun showPending() {
        if (visible) return
        val hasUp = upText.isNullOrEmpty().not()
        val hasDown = downText.isNullOrEmpty().not()
        if (hasUp || hasDown) {
            if (hasUp) {
                // With two texts the up text shows first, and scheduleDismiss swaps in the down
                // text at tick 4.
                hour_list_prompt.setText(upText)
            } else {
                hour_list_prompt.setText(downText)
            }
            animatePromptIn(upText, downText)
            visible = true
            // Pending texts are cleared once handed over, so the slide-out's call to showPending
            // does not replay them.
            upText = null
            downText = null
        }
    }

    /**
     * Replaces any pending texts, shown or not; a range of zero or less adds no ranking line,
     * leaving text as the only line.
     */
    fun showHourNotice(upRange: Int, downRange: Int, nickname: String?, text: String?) {
        upText = null
        downText = text
        if (upRange > 0) {
            upText = resources.getString(R.string.room_hour_list_up, nickname, upRange)
        }
        if (downRange > 0) {
            upText = resources.getString(R.string.room_hour_list_down, nickname, downRange)
        }
        showPending()
    }

    fun reset() {
        // Parks both layouts off screen without animating, and drops pending texts and the timer.
        if (hour_list_prompt_layout != null) hour_list_prompt_layout.x = hiddenX
        if (hour_list_light_layout != null) hour_list_light_layout.x = hiddenX
        upText = null
        downText = null
        visible = false
        disposable?.dispose()
    }

    /**
     * Ticks run 0 to tickCount-1, one per second, with the first tick immediate. With two texts: 0
     * starts the light sweep, 4 swaps to down, 7 slides out. With one text: the slide-out is at 3.
     */
    private fun scheduleDismiss(up: String?, down: String?) {
        val hasUp = up.isNullOrEmpty().not()
        val hasDown = down.isNullOrEmpty().not()
        // Example: two texts give ticks 0 to 7, so the slide-out starts 7s after the slide-in
        // settles; one text gives 0 to 3, so 3s.
        val tickCount = if (hasUp && hasDown) 8L else 4L
        // Only one schedule runs at a time; a new slide-in cancels the remaining ticks of the
        // previous one.
        disposable?.dispose()
        disposable = Flowable.intervalRange(0, tickCount, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == 0L) {
                    animateLight()
                }
                if (hasUp && hasDown) {
                    if (it == 4L) {
                        hour_list_prompt.setText(down)
                    }
                    if (it == 7L) {
                        animatePromptOut()
                    }
                } else {
                    if (it == 3L) {
                        animatePromptOut()
                    }
                }
            }
    }

}

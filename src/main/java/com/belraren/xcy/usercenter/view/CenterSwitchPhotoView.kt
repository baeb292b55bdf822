/*
 * Shows a circular avatar that, when an SSR icon URL is bound, slides back and forth between the
 * user photo and that icon every two seconds. bindData resets the display and starts an RxJava
 * interval. Each tick on the main thread runs runSwitchAnimation, which reads isSwapped to choose
 * the direction and flips it when the slide ends. For rank 3 and up, the ivSr badge slides in with
 * the SSR icon. gradeFrame shows only while the photo is in view, and its tag remembers whether it
 * should. stopAnimations and resumeSwitchTimer pause and restart the cycle.
 */
package com.belraren.xcy.usercenter.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setAvatarRank
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_center_switch_photo_view.view.*
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CenterSwitchPhotoView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * Replaced on every switch in runSwitchAnimation, so this first instance only receives end()
     * or cancel() before the first switch.
     */
    private var animatorSet: AnimatorSet = AnimatorSet().apply {
        duration = 300
        interpolator = LinearInterpolator()
    }
    private var highLevel: Boolean = false
    /**
     * False while user_photo is showing and true while ssr_icon is showing; only the end listener
     * flips it.
     */
    private val isSwapped = AtomicBoolean(false)
    private var switchTimer: Disposable? = null
    private var hasSsrIcon: Boolean = false

    init {
        View.inflate(context, R.layout.layout_center_switch_photo_view, this)
        setupOutline()
    }

    private fun setupOutline() {
        val size = DensityUtils.dp2px(148)
        // The outline is a circle of diameter size at the top-left, with radius size/2; for
        // example 400 px gives radius 200. Clipping crops all children to it.
        rlImageRoot.outlineProvider = RoundRectOutlineProvider(size)
        rlImageRoot.clipToOutline = true
    }

    // 停止所有动画和计时器
    fun stopAnimations() {
        ssr_icon.clearAnimation()
        user_photo.clearAnimation()
        animatorSet.cancel()
        // Disposing makes switchTimer.isDisposed true, which is the condition resumeSwitchTimer
        // checks.
        switchTimer?.takeIf { !it.isDisposed }?.dispose()
    }

    fun resumeSwitchTimer() {
        // A null timer or one still running is left alone, so this only restarts after
        // stopAnimations.
        if (hasSsrIcon && switchTimer?.isDisposed == true) scheduleSwitch()
    }

    // 绑定数据并初始化
    fun bindData(photoUrl: String?, gradeUrl: String?, ssrUrl: String?, rank: Int) {
        // end() jumps a running switch to its final state so its listener fires before the state
        // below is reset.
        animatorSet.end()
        highLevel = rank >= 3
        ivSr.setAvatarRank(rank)
        ivSr.setVisible(false)
        ImageHelper.loadUrl(user_photo, photoUrl)
        ImageHelper.loadUrl(gradeFrame, gradeUrl)
        ImageHelper.loadUrl(ssr_icon, ssrUrl)

        // 初始化显示状态
        ssr_icon.setVisible(false)
        user_photo.setVisible(true)
        isSwapped.set(false)
        gradeFrame.setVisible(!gradeUrl.isNullOrEmpty())
        // The tag lets the end listener restore the frame when the photo slides back in.
        gradeFrame.tag = !gradeUrl.isNullOrEmpty()
        hasSsrIcon = !ssrUrl.isNullOrEmpty()

        // An earlier timer is left running here; its ticks return early at the hasSsrIcon check.
        if (hasSsrIcon) scheduleSwitch()  // 仅在有 SSR 图标时计划切换
    }

    private fun scheduleSwitch() {
        switchTimer?.takeIf { !it.isDisposed }?.dispose()
        // The first tick comes after 2 s. Ticks are dropped if the main thread falls behind, and
        // they are delivered there because views are touched.
        switchTimer = Flowable.interval(2, TimeUnit.SECONDS, Schedulers.computation())
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                runSwitchAnimation()
            }
    }

    private fun runSwitchAnimation() {
        if (!hasSsrIcon) return // 无 SSR 图标时不执行动画

        // Read once so the direction stays fixed for this run while the listener flips the flag.
        val swapped = isSwapped.get()
        val fromView = if (swapped) ssr_icon else user_photo
        val toView = if (swapped) user_photo else ssr_icon
        val screenWidth = animRootView.width.toFloat()
        // With width 300 and not swapped, the photo goes 0→-300 and the SSR icon 300→0, entering
        // from the right. When swapped, the SSR icon goes 0→300 and the photo -300→0.
        val translationX = if (swapped) -screenWidth else screenWidth

        animatorSet.end()
        // Each run gets a new set: playTogether adds to a set, so older animators and listeners
        // would act on stale views and toggle the state again.
        animatorSet = AnimatorSet().apply {
            duration = 300
            interpolator = LinearInterpolator()
        }
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(fromView, "translationX", 0f, -translationX),
            ObjectAnimator.ofFloat(toView, "translationX", translationX, 0f)
        )

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                fromView.setVisible(false, true)
                toView.setVisible(true)
                fromView.translationX = 0f
                toView.translationX = 0f
                ivSr.translationX = 0f
                // isSwapped still holds its old value here, so the badge stays only when the SSR
                // icon has just come in.
                ivSr.setVisible(!isSwapped.get() && highLevel)
                gradeFrame.setVisible(if (isSwapped.get()) gradeFrame.tag as Boolean else false)
                // Flipped last so the lines above see the pre-switch value.
                isSwapped.set(!isSwapped.get())
            }

            override fun onAnimationStart(animation: Animator?) {
                fromView.setVisible(true)
                toView.setVisible(true)
                ivSr.setVisible(highLevel)
                gradeFrame.setVisible(false)
            }
        })
        animatorSet.start()

        if (highLevel) {
            // With ivSr 40 px wide and 16 dp = 32 px, the badge enters 72→0 alongside the icon. On
            // the way back it goes 0→72, and then the end listener resets it to 0 and hides it.
            val iconFromTranslationX = if (swapped) 0f else ivSr.width.toFloat() + DensityUtils.dp2px(16)
            val iconToTranslationX = if (swapped) ivSr.width.toFloat() + DensityUtils.dp2px(16) else 0f
            ObjectAnimator.ofFloat(ivSr, "translationX", iconFromTranslationX, iconToTranslationX).apply {
                duration = 300
                interpolator = OvershootInterpolator()
                start()
            }
        }
    }

    private class RoundRectOutlineProvider(private val size: Int) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            outline?.setRoundRect(0, 0, size, size, size / 2f)
        }
    }
}

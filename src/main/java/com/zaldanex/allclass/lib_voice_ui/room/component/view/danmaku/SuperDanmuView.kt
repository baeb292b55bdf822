/*
 * Plays one banner notice at a time inside a FrameLayout. `show` picks one of two layout blocks by
 * the notice type, fills in the HTML message and the optional action button, then runs slide-in, a
 * delayed text scroll, scale-out and hide in order. Each stage starts the next one through
 * animator listeners or delayed runnables posted on this view. The stages share `msgView`,
 * `msgContainer` and `displayDuration`, which are set during binding. Hiding reports the end
 * through the registered callback, while `clear` stops every pending stage without calling the
 * callback.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Html
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.callback2.AnimatorAdapter
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.SuperDanmuInfo
import kotlin.math.max

class SuperDanmuView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs), DanmuItemView {

    /**
     * Listeners are removed before `cancel` because cancelling fires `onAnimationEnd`, which would
     * otherwise schedule the scroll again. The end callback is not invoked on this path.
     */
    override fun clear() {
        slideInAnimator?.removeAllListeners()
        slideInAnimator?.cancel()
        removeCallbacks(scrollRunnable)
        scaleOutRunnable?.let { removeCallbacks(it) }
        hideRunnable?.let { removeCallbacks(it) }
        findViewById<RelativeLayout>(R.id.id_super_danmu_root)?.setVisible(false)
        visibility = GONE
        clearAnimation()
        findViewById<RelativeLayout>(R.id.id_super_danmu_root)?.clearAnimation()
        msgView?.clearAnimation()
    }

    /**
     * Timings are in milliseconds: the pause before scrolling, the extra pause after scrolling,
     * and the scale-out length.
     */
    private val showDelay: Int = 2000
    private val scrollEndDelay = 1700
    private val animDuration = 300
    /**
     * Overwritten for each notice in `showNotice` and used as the scroll duration.
     */
    private var displayDuration = 6000

    private var msgView: TextView? = null
    private var msgContainer: View? = null

    private var noticeEndCallback: NoticeDisplayEndCallback? = null

    private var scaleOutRunnable: Runnable? = null
    private var hideRunnable: Runnable? = null
    /**
     * Reads `msgView` and `displayDuration` when it runs rather than when it is created, so it
     * always uses the most recent binding.
     */
    private val scrollRunnable = Runnable { scrollText(msgView, displayDuration) }
    private var slideInAnimator: Animator? = null


    init {
        View.inflate(context, R.layout.view_superdanmu, this)
        val tanmuIcon = this.findViewById<SimpleDraweeView>(R.id.id_super_danmu_left_icon)
        ImageHelper.loadResource(
            tanmuIcon,
            R.drawable.super_tanmu_notice,
            ImageOptions.Builder().setCacheName("room").build()
        )
        // Created once so that `clear` can remove the same instances that were posted.
        scaleOutRunnable = Runnable { animateScaleOut() }
        hideRunnable = Runnable {
            msgView?.clearAnimation()
            hide()
        }
    }

    override fun setNoticeDisplayEndCallback(callback: NoticeDisplayEndCallback) {
        this.noticeEndCallback = callback
    }

    override fun show(info: SuperDanmuInfo?) {
        bindNotice(info)
    }


    private fun showNotice(info: SuperDanmuInfo) {
        // Enforces a floor of 5000 ms: a duration of 3 gives max(5000, 3000) = 5000, while 8 gives
        // 8000.
        displayDuration = max(5000, info.duration * 1000)
        // Resets the end state of the previous scale-out (scaleY 0) and any leftover offset, so a
        // reused view appears at full size.
        this.findViewById<RelativeLayout>(R.id.id_super_danmu_root)?.translationX = 0f
        this.findViewById<RelativeLayout>(R.id.id_super_danmu_root)?.scaleY = 1f
        setMessage(msgView, info)
        animateSlideIn()
    }

    private fun bindNotice(info: SuperDanmuInfo?) {
        info ?: return
        // Type 2 shows the diamond block, and every other type shows the super tanmu block. The
        // result is the "to room" TextView of the chosen block.
        val toRoom = when (info.type) {
            2 -> {
                this.findViewById<RelativeLayout>(R.id.id_diamond_notice_block)
                    .setVisible(true)
                this.findViewById<RelativeLayout>(R.id.super_tanmu_block)
                    .setVisible(false)
                msgContainer =
                    this.findViewById<LinearLayout>(R.id.id_diamond_notice_msg_container)
                msgView = this.findViewById(R.id.id_diamond_notice_msg)
                findViewById<TextView>(R.id.id_diamond_notice_to_room)
            }
            else -> {
                this.findViewById<RelativeLayout>(R.id.id_diamond_notice_block)
                    .setVisible(false)
                this.findViewById<RelativeLayout>(R.id.super_tanmu_block)
                    .setVisible(true)
                msgContainer = this.findViewById<LinearLayout>(R.id.id_super_tanmu_msg_container)
                msgView = this.findViewById(R.id.id_super_tanmu_msg)
                findViewById<TextView>(R.id.id_super_tanmu_to_room)
            }
        }
        //无论是否含有actionText都显示
        toRoom?.setVisible(info.action != null)
        if (toRoom != null && !info.actionText.isNullOrEmpty()) {
            toRoom.text = info.actionText
        }
        // On click, only `info.action` is routed; the other constructor arguments are stored but
        // not read.
        toRoom.setOnClickListener(ActionClickListener(info, this, toRoom, info))

        showNotice(info)
    }

    private fun animateScaleOut() {
        // Collapses the root vertically from 1 to 0 over `animDuration`, then posts `hideRunnable`
        // to finish.
        val y = ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.id_super_danmu_root),
            "scaleY",
            1f, 0f
        )
        y.interpolator = AccelerateDecelerateInterpolator()
        y.duration = animDuration.toLong()
        y.addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                post(hideRunnable)
            }
        })
        y.start()
    }

    private fun animateSlideIn() {
        // The start offset pushes the centred root just past the left screen edge. For example, a
        // 1080 px screen and a 600 px root give (1080-600)/2 + 600 = 840, so the root starts at
        // -840. It then overshoots to 50 and settles at 0 within 500 ms.
        val width = resources.displayMetrics.widthPixels
        // start fully off-screen on the left, measured from the centred position
        var xEnd =
            (width - findViewById<RelativeLayout>(R.id.id_super_danmu_root).width) / 2 + findViewById<RelativeLayout>(
                R.id.id_super_danmu_root
            ).width

        xEnd = -xEnd
        val objectAnimator = ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.id_super_danmu_root),
            "translationX",
            xEnd.toFloat(), 0f, 50f, 0f
        )
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.duration = 500L
        slideInAnimator = objectAnimator
        objectAnimator.addListener(object : AnimatorAdapter() {
            // The scroll is scheduled only after the slide-in finishes, and only when a message
            // view has been bound.
            override fun onAnimationEnd(animation: Animator?, isReverse: Boolean) {
                findViewById<RelativeLayout>(R.id.id_super_danmu_root)?.clearAnimation()
                msgView?.let {
                    scheduleScroll()
                }
            }

            // Visibility is restored at the start because `hide` and `clear` leave both the root
            // and this view GONE.
            override fun onAnimationStart(animation: Animator?, isReverse: Boolean) {
                super.onAnimationStart(animation, isReverse)
                findViewById<RelativeLayout>(R.id.id_super_danmu_root).setVisible(true)
                visibility = VISIBLE
            }
        })
        objectAnimator.start()
    }

    private fun scheduleScroll() {
        postDelayed(scrollRunnable, showDelay.toLong())
    }

    /**
     * The TextView is widened to the full measured text width so the container clips it instead of
     * the text wrapping; the layout params must be LinearLayout params. An empty message leaves
     * the previous text in place.
     */
    private fun setMessage(tvContent: TextView?, info: SuperDanmuInfo?) {
        tvContent?.let {
            if (info != null && !info.msg.isNullOrEmpty()) {
                it.text = Html.fromHtml(info.msg)
                val layoutParams =
                    it.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = measureTextWidth(it.text.toString())
                it.layoutParams = layoutParams
            }
        }
    }

    /**
     * Text wider than its container slides left by the overflow. For example, 900 px of text in a
     * 600 px container moves from 0 to -300 over 6000 ms, `fillAfter` keeps it there, and
     * scale-out follows at 6000 + 1700 = 7700 ms. Text that fits does not move, and scale-out
     * follows after max(6000, 1700) = 6000 ms.
     */
    private fun scrollText(tvContent: TextView?, duration: Int) {
        var scrollDuration = duration
        // A non-positive duration falls back to 4000 ms.
        if (scrollDuration <= 0) {
            scrollDuration = 4000
        }
        tvContent?.let {
            val textWidth = measureTextWidth(it.text.toString())
            // With no container the width counts as 0, so any non-empty text is treated as
            // overflowing.
            val containerWidth = msgContainer?.width ?: 0
            if (textWidth > containerWidth) {
                val translate =
                    TranslateAnimation(0f, (containerWidth - textWidth).toFloat(), 0f, 0f)
                translate.duration = scrollDuration.toLong()
                translate.fillAfter = true
                translate.interpolator = LinearInterpolator()
                translate.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        msgView?.visibility = VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
                msgView?.startAnimation(translate)
                it.postDelayed(
                    scaleOutRunnable,
                    (scrollDuration + scrollEndDelay).toLong()
                )
            } else {
                it.postDelayed(scaleOutRunnable, max(scrollDuration, scrollEndDelay).toLong())
            }
        }
    }

    /**
     * This is the only place that reports the end of a display to the callback.
     */
    private fun hide() {
        findViewById<RelativeLayout>(R.id.id_super_danmu_root).setVisible(false)
        visibility = GONE
        noticeEndCallback?.onDisplayEnd()
    }

    /**
     * Returns 0 when there is no message view or the text is empty. Otherwise it adds horizontal
     * padding to the paint width, so the result is comparable with a container's width.
     */
    private fun measureTextWidth(text: String?): Int {
        var width = 0
        msgView?.let {
            if (!text.isNullOrEmpty()) {
                val paint: TextPaint = it.paint
                width =
                    (paint.measureText(text) + it.paddingLeft + it.paddingRight).toInt()
            }
        }
        return width
    }

    private class ActionClickListener(
        private val info: SuperDanmuInfo,
        private val superDanmuView: SuperDanmuView,
        private val target: View,
        private val extraInfo: SuperDanmuInfo
    ) : View.OnClickListener {
        override fun onClick(v: View?) {

            info.action?.run {
                superDanmuView.routeAction(this)
            }
        }
    }

    /**
     * Routing needs the current activity and does nothing when there is none. `routeParser` is
     * asserted non-null.
     */
    private fun routeAction(routeActionEntity: ActionEntity) {
        AppLifecycleTracker.currentActivity?.run {
            AppLifecycleTracker.routeParser!!.parserRouteAction(this, routeActionEntity)
        }
    }
}

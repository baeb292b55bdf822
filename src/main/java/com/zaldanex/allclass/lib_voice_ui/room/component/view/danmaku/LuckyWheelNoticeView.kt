/*
 * Shows a lucky-wheel notice: a background image sized from a ratio, with an HTML message laid
 * over it. `show` lays out the views and starts loading the background. `ImageLoadListener` then
 * either starts the display timer through `scheduleNotice` or ends the notice on failure.
 * `scheduleNotice` posts `hideRunnable` and, for text too wide to fit, a delayed scrolling
 * animation. `resetNotice` hides everything, cancels pending runnables and tells the end callback,
 * so an owning container can move on to its next item.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku

import android.content.Context
import android.graphics.drawable.Animatable
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelNoticeInfo
import com.zaldanex.allclass.lib_voice_ui.beans.SuperDanmuInfo

class LuckyWheelNoticeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), DanmuItemView {

    /**
     * Called from every `resetNotice` run, including `clear`, detach, failed loads and rejected
     * info, even if nothing was on screen.
     */
    private var noticeDisplayEndCallback: NoticeDisplayEndCallback? = null

    init {
        View.inflate(context, R.layout.item_lucky_wheel_notice, this)
        setVisible(false, true)
        findViewById<TextView>(R.id.wheel_notice_message).setVisible(false, true)
    }

    private fun resetNotice() {
        setVisible(false, true)
        findViewById<TextView>(R.id.wheel_notice_message).apply {
            text = ""
            clearAnimation()
            setVisible(false, true)
        }
        // Both pending runnables are cancelled so a timer left from an earlier notice cannot hide
        // or scroll the next one.
        removeCallbacks(hideRunnable)
        removeCallbacks(showRunnable)
        noticeDisplayEndCallback?.onDisplayEnd()
    }

    override fun clear() {
        resetNotice()
    }

    /**
     * Clearing on detach cancels pending posts and still reports the end to the callback.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clear()
    }

    override fun setNoticeDisplayEndCallback(callback: NoticeDisplayEndCallback) {
        noticeDisplayEndCallback = callback
    }

    private fun scheduleNotice(duration: Long, textWith: Int) {
        // A non-positive duration falls back to 4000 ms.
        val duration = if (duration > 0) duration else 4000L
        val maxWidth = DensityUtils.dp(248)
        // Scrolling only happens when the text is wider than 248dp; it slides left by the
        // overflow, e.g. text 900px with maxWidth 744px moves by -156px.
        if (textWith > maxWidth) {
            val translateAnim = TranslateAnimation(
                0f, (maxWidth - textWith).toFloat(),
                0f, 0f
            ).apply {
                // The scroll starts 800 ms in and lasts duration - 800, so it ends when
                // `hideRunnable` fires; with 4000 ms it runs from 800 to 4000.
                this.duration = duration - 800
                // `fillAfter` keeps the text at its scrolled-end position until the notice hides.
                fillAfter = true
                interpolator = LinearInterpolator()
            }
            removeCallbacks(showRunnable)
            showRunnable = Runnable {
                findViewById<TextView>(R.id.wheel_notice_message).startAnimation(translateAnim)
            }
            postDelayed(showRunnable, 800)
            postDelayed(hideRunnable, duration)
        } else {
            postDelayed(hideRunnable, duration)
        }
        findViewById<TextView>(R.id.wheel_notice_message).apply {
            setVisible(true)
            invalidate()
        }
    }

    private var showRunnable: Runnable? = null
    private val hideRunnable = Runnable {
        resetNotice()
    }

    class ImageLoadListener(
        private val duration: Long,
        private val textWith: Int,
        private val view: LuckyWheelNoticeView,
        private val info: SuperDanmuInfo?
    ) : ResizingImageListener() {

        override fun onFinalImageSet(id: String?, imageInfo: Any?, anim: Animatable?) {
            super.onFinalImageSet(id, imageInfo, anim)
            // The countdown starts only once the background image has been set.
            view.scheduleNotice(duration, textWith)
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
            super.onFailure(id, throwable)
            // A failed image load ends the notice at once, which also lets the container advance.
            view.resetNotice()
        }
    }

    override fun show(info: SuperDanmuInfo?) {
        // Anything that is not `LuckyWheelNoticeInfo`, or has a `webpRatio` of 0 or less, goes to
        // `resetNotice`.
        val noticeInfo = info as? LuckyWheelNoticeInfo
        val realInfo = noticeInfo?.takeIf {
            it.webpRatio > 0f
        }
        if (null != realInfo) {
            setVisible(true)
            // The duration arrives in seconds and is converted to milliseconds here.
            val duration = realInfo.duration * 1000L

            // The background is 340dp wide and its height follows the width-to-height ratio; e.g.
            // 1020px with ratio 2.0 gives 510px.
            val realWidth = DensityUtils.dp(340).toFloat()
            val realHeight = realWidth / realInfo.webpRatio
            findViewById<SimpleDraweeView>(R.id.wheel_notice_background).apply {
                (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.height = realHeight.toInt()
                    layoutParams = it
                }
            }
            findViewById<FrameLayout>(R.id.notice_message_layout).apply {
                (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    // The message is lifted from the bottom by `bottomRatio` of the background
                    // height, e.g. 0.2 × 510px = 102px.
                    it.bottomMargin = (realHeight * realInfo.bottomRatio).toInt()
                    layoutParams = it
                }
            }
            findViewById<TextView>(R.id.wheel_notice_message).apply {
                text = Html.fromHtml(realInfo.msg ?: "")
                // The width is the measured text plus horizontal padding plus 5dp. It sets the
                // view's width and decides whether the text scrolls.
                val textWith = (paint.measureText(text.toString()) + paddingLeft + paddingRight).toInt() +
                        DensityUtils.dp(5)
                (layoutParams as? FrameLayout.LayoutParams)?.let {
                    it.width = textWith
                    layoutParams = it
                }
                // 图片加载完成后才能开始倒计时
                val requestOptions = ImageOptions.Builder()
                    .setListener(ImageLoadListener(duration, textWith, this@LuckyWheelNoticeView, info))
                    .build()
                // Nothing is scheduled until this load reports back through the listener.
                ImageHelper.loadUrlWithOptions(
                    this@LuckyWheelNoticeView.findViewById<SimpleDraweeView>(R.id.wheel_notice_background),
                    realInfo.background,
                    requestOptions
                )
            }
        } else {
            resetNotice()
        }
    }
}

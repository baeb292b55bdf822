/*
 * Shows a hang-gift slot that is visible after any bind and displays either the gift icon under a
 * countdown or a placeholder add icon. bind records the tag, loads the icon, and schedules a pulse
 * followed by a switch back to the placeholder. Those timers live in a CompositeDisposable that
 * each bind clears. startCountdown acts only after bind has set a matching tag; it hides the inner
 * image for the countdown and shows it again through a separate timer field. reset and detaching
 * clear the tag, both kinds of timer and the outer visibility.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.HangGiftInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.PulseEffect
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GiftHangItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Held apart from disposables, so bind's clear does not cancel it; only disposeTimer does.
     */
    private var timer: Disposable? = null

    /*显示的动画视图*/
    private val imageView = SimpleDraweeView(context)

    private val disposables = CompositeDisposable()

    private var currentTag = ""

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.hierarchy?.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    private fun disposeTimer() {
        (timer?.takeUnless { it.isDisposed })?.dispose()
    }

    fun reset() {
        currentTag = ""
        setVisible(false)
        // The container is hidden but the image is made visible, which undoes any hide left by
        // startCountdown.
        imageView.setVisible(true)
        disposables.clear()
        disposeTimer()
    }

    fun bind(tag: String, data: HangGiftInfo?) {
        // 如果是新的标签，清除所有动画状态
        if (currentTag.isNotEmpty() && currentTag != tag) {
            disposeTimer()
            imageView.setVisible(true)
        }
        currentTag = tag
        // Null data gives an empty URL and a countdown of 0, which shows the placeholder.
        val picUrl = data?.giftIcon.orEmpty()
        val countDown = data?.countDown ?: 0L
        disposables.clear()
        imageView.clearAnimation()
        imageView.alpha = 1f
        setVisible(true)
        if (picUrl.isEmpty() || countDown <= 0L) {
            ImageHelper.loadResource(imageView, R.drawable.ic_hang_gift_add)
            return

        }
        ImageHelper.loadUrl(imageView, picUrl)
        // A countDown of 10 pulses at 8 s and reverts at 10 s; a countDown of 1 pulses at 2 s and
        // reverts at 4 s.
        val delayTime = (countDown - 2L).coerceAtLeast(2L)
        (Completable.timer(delayTime, TimeUnit.SECONDS, Schedulers.io())
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable) {
                    disposables.add(t)
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action {
                override fun run() {
                    val pulseEffect = PulseEffect(imageView)
                    pulseEffect.start()
                }
            }))
        (Completable.timer(delayTime + 2L, TimeUnit.SECONDS, Schedulers.io())
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable) {
                    disposables.add(t)
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action {
                override fun run() {
                    // Full alpha and the placeholder end the countdown display.
                    imageView.alpha = 1f
                    ImageHelper.loadResource(imageView, R.drawable.ic_hang_gift_add)
                }
            }))
    }

    fun startCountdown(tag: String, countDown: Long, autoDismiss: Boolean) {
        disposeTimer()
        imageView.setVisible(true)
        // On any early return the image stays visible.
        if (countDown <= 0L || currentTag.isEmpty() || tag != currentTag || !autoDismiss) {
            return
        }
        imageView.setVisible(false)
        // This matches the revert time in bind for the same countDown, for example 10 gives 10 s
        // and 1 gives 4 s.
        val delay = ((countDown - 2L).coerceAtLeast(2L)) + 2L
        Completable.timer(delay, TimeUnit.SECONDS, Schedulers.io())
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable?) {
                    // Stored so that disposeTimer can cancel it.
                    timer = t
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action {
                override fun run() {
                    imageView.setVisible(true)
                }

            })
    }
}

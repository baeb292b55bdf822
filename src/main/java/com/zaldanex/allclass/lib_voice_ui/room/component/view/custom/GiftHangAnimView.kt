/*
 * Shows a gift image for a countdown, pulses it, then hides it, and ignores requests whose tag
 * differs from the one the view holds. show first cancels the previous timers and restores alpha.
 * If the URL, countdown, tag and autoDismiss checks all pass, it loads the image and starts two
 * RxJava timers on the io scheduler whose actions run on the main thread: one starts a PulseEffect
 * and the other hides the view two seconds later. Their disposables sit in one
 * CompositeDisposable, which reset, a tag change and detaching clear.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.room.component.anim.path.PulseEffect
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GiftHangAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttrs) {


    private val disposables = CompositeDisposable()

    private var currentTag = ""

    init {
        hierarchy?.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    fun reset() {
        setVisible(false)
        currentTag = ""
        clearAnimation()
        disposables.clear()
    }

    fun setCurrentTag(tag: String) {
        if (tag != currentTag) {
            reset()
        }
        currentTag = tag
    }

    fun show(tag: String, picUrl: String, countDown: Long, autoDismiss: Boolean) {
        if (currentTag.isEmpty()) {
            currentTag = tag
        }
        disposables.clear()
        clearAnimation()
        alpha = 1f
        setVisible(false)
        // An empty URL, a non-positive countdown, a foreign tag or autoDismiss false leaves the
        // view hidden.
        if (picUrl.isEmpty() || countDown <= 0L || currentTag != tag || !autoDismiss) {
            return
        }
        setVisible(true)
        ImageHelper.loadUrl(this, picUrl)
        // The pulse comes two seconds before the countdown ends, but no sooner than 2 s. A
        // countDown of 10 pulses at 8 and hides at 10; a countDown of 3 pulses at 2 and hides at
        // 4.
        val delayTime = (countDown - 2L).coerceAtLeast(2L)
        (Completable.timer(delayTime, TimeUnit.SECONDS, Schedulers.io())
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable) {
                    // Registering on subscribe lets clear cancel the timer before it fires.
                    disposables.add(t)
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action {
                override fun run() {
                    val pulseEffect = PulseEffect(this@GiftHangAnimView)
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
                    setVisible(false)
                }
            }))
    }

}

/*
 * A frame view that, once bound to a gift with a random range, shows a new random amount every 100
 * ms and reveals more of a cover image from the bottom on each tick. The ticks come from an RxJava
 * interval whose results are handled on the main thread. The live subscription is kept in
 * disposable. The view stops it on detach and, if that stop was the one that paused it, rebuilds
 * it from startTicking on reattach. Calling getCurrentNum stops the ticking for good and returns
 * the last amount shown.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random
import java.util.concurrent.TimeUnit

class RedPackageRandomSendBtn(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    /**
     * Handle of the running tick subscription; null until bindGift finds a random range.
     */
    private var disposable: Disposable? = null
    /**
     * Starts at randMin * increase on bind, before the first tick, and is then replaced by each
     * tick's shown amount.
     */
    private var currentNum: Int = 0
    /**
     * Factory that restarts ticking with the same captured progress, random source and bitmap, so
     * a reattach resumes rather than rebinds.
     */
    private var startTicking: (() -> Disposable)? = null
    /**
     * Set only when detach stops a live subscription; getCurrentNum stops without setting it, so a
     * view stopped that way stays stopped across detach and attach.
     */
    private var pausedByDetach = false

    init {
        View.inflate(context, R.layout.random_red_package_send_view, this)
    }

    /**
     * Disposing freezes the value, because no later tick can overwrite currentNum.
     */
    fun getCurrentNum() : Int{
        disposable?.let {
            if(!it.isDisposed){
                it.dispose()
            }
        }
        return currentNum
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pausedByDetach) {
            pausedByDetach = false
            disposable = startTicking?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                pausedByDetach = true
            }
        }
        super.onDetachedFromWindow()
    }

    // Keeps only the bottom [factor] part of the bitmap visible.
    private fun maskBitmap(bitmap: Bitmap, factor: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.isAntiAlias = true
        val path = Path()
        // A factor of 1 leaves the path as a lone point, so nothing is painted and SRC_OUT keeps
        // the whole bitmap.
        if (factor == 1f) {
            path.moveTo(width.toFloat(), 0f)
        } else {
            // Fills the top (1 - factor) band; SRC_OUT then draws the bitmap only outside it, e.g.
            // height 200 and factor 0.25 hide the top 150 px.
            path.moveTo(0f, 0f)
            path.lineTo(0f, height * (1 - factor))
            path.lineTo(width.toFloat(), height * (1 - factor))
            path.lineTo(width.toFloat(), 0f)
        }
        path.close()
        canvas.drawPath(path, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    fun bindGift(info: RoomGiftInfo) {
        info.redRand?.let { redRand ->
            ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.gift_icon),info.giftIcon)
            val min = redRand.randMin
            val max = redRand.randMax
            val increase = redRand.increase
            currentNum = min*increase
            // One-element array holds the fill progress that the subscriber lambda advances.
            val f = floatArrayOf(min*1.0f)
            // Twenty steps span the range, e.g. min 10 and max 30 give step 1, so the first tick's
            // fill is 11/30.
            val step = (max - min)/20f
            val random = Random()
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.random_launch_ba);
            disposable?.let{
                if(!it.isDisposed){
                    it.dispose()
                }
            }
            // Clears any resume pending from an earlier binding, since a fresh subscription starts
            // below.
            pausedByDetach = false
            startTicking = { Observable.interval(100L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Once progress reaches max it wraps back to min before adding the step, so the
                // fill restarts low.
                if(f[0] >= max){
                    f[0] = min.toFloat()
                }
                f[0] = f[0]+step
                val percent = f[0]*1.0f/max
                // nextInt(max) needs max > 0; e.g. min 10, max 30: 0..29 mod 21 gives 0..20, plus
                // 10 gives 10..30.
                val ran = random.nextInt(max)%(max-min+1) + min
                currentNum = ran*increase
                findViewById<TextView>(R.id.tv_num).text = "$currentNum";
                // Builds a new masked bitmap on every tick from the one decoded once at bind time.
                findViewById<ImageView>(R.id.iv_cover).setImageBitmap(maskBitmap(bitmap, percent))
            } }
            disposable = startTicking?.invoke()
        }
    }

}

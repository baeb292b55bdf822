/*
 * Runs in the background to download a push message's small image and optional large image, then
 * posts a notification built from them. PictureServiceNotification enqueues an Intent carrying the
 * PushMessage and the notification id. onHandleWork reads them, blocks on one or two image Singles
 * built over NotificationImageLoader, and passes the bitmaps to showNotification. Subscriptions
 * are collected in disposables, which exists between onCreate and onDestroy. If a load fails, the
 * same notification is posted without images.
 */
package com.zaldanex.allclass.lib_thirdparty.push.notification.impl

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import com.zaldanex.allclass.lib_thirdparty.push.PushMessage
import com.zaldanex.allclass.lib_thirdparty.push.bigpicture.NotificationBitmapCallback
import com.zaldanex.allclass.lib_thirdparty.push.bigpicture.NotificationImageLoader
import com.zaldanex.allclass.lib_thirdparty.push.channel.NotificationDelegate
import com.zaldanex.allclass.lib_thirdparty.push.decorator.BasicNotificationBuilder
import com.zaldanex.allclass.lib_thirdparty.push.decorator.BigPictureDecorator
import com.zaldanex.allclass.lib_thirdparty.push.decorator.ContentIntentDecorator
import com.zaldanex.allclass.lib_thirdparty.push.decorator.DecoratingNotificationBuilder
import com.zaldanex.allclass.lib_thirdparty.push.decorator.NotificationBuilder
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import timber.log.Timber

/**
 * 真正的获取大图的service
 */
internal class FetchPictureJobIntentService : JobIntentService() {

    /**
     * Holds the image-loading subscriptions so that onDestroy can cancel any still running; the !!
     * uses in onHandleWork rely on onCreate having set it first.
     */
    private var disposables: CompositeDisposable? = null

    override fun onCreate() {
        super.onCreate()
        disposables = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing marks each emitter disposed, so ImageCallback drops results that arrive
        // afterwards.
        disposables?.dispose()
    }

    override fun onHandleWork(intent: Intent) {
        // -1 is the fallback id when the extra is absent, and it is passed on unchanged to notify.
        val notificationId = intent.getIntExtra(NotificationDelegate.NOTIFICATION_ID_KEY, -1)
        val message = intent.getSerializableExtra("intentJsonParam") as? PushMessage
        // Nothing is posted without a readable PushMessage, or for a message not flagged as a
        // picture notification.
        message ?: return
        if (!message.isPictureNotification) return
        try {
            //只有小图的时候
            if (message.largeImage.isNullOrEmpty()) {
                // blockingGet waits until the loader's callback fires, which works here because
                // onHandleWork runs on the service's worker thread; an error is rethrown into the
                // catch below.
                loadBitmap(message.smallImage, false).doOnSubscribe { disposable ->
                    disposables!!.add(disposable!!)
                }.blockingGet().run {
                    showNotification(message, notificationId, this, null)
                }
            } else {
                // zipWith waits for both loads and pairs them small first, large second; if either
                // load fails no pair is made, and the catch posts the notification without any
                // image.
                loadBitmap(message.smallImage, false).zipWith(loadBitmap(message.largeImage, true),
                    PairCombiner
                )
                    .doOnSubscribe { disposable ->
                        disposables!!.add(disposable!!)
                    }
                    .blockingGet().run {
                        showNotification(message, notificationId, this.first, this.second)
                    }
            }
        } catch (throwable: Throwable) {
            Timber.e(throwable, "exception when create image bitmap, %s", throwable.toString())
            // Falls back to a notification with no bitmaps so the push is still shown.
            showNotification(message, notificationId, null, null)
        }

    }

    //已经获取到大小图片后显示通知栏
    private fun showNotification(message: PushMessage, notificationId: Int, bitmap: Bitmap?, largeBitmap: Bitmap?) {
        val context = applicationContext
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This is the chain NormalPushNotification uses, with BigPictureDecorator added as the
        // outermost layer.
        val builder: NotificationBuilder = BigPictureDecorator(ContentIntentDecorator(DecoratingNotificationBuilder(BasicNotificationBuilder())))
        // In the small-image-only case the large bitmap is null, so null is passed on as the
        // background.
        val backgroundImage = largeBitmap?.let { createBackgroundImage(it) }

        with(builder.build(context, notificationId, message, bitmap, backgroundImage).build()) {
            // FLAG_AUTO_CANCEL makes the system dismiss the notification when the user taps it.
            flags = (flags or NotificationCompat.FLAG_AUTO_CANCEL)
            notificationManager.notify(notificationId, this)
        }
    }

    /**
     * 生成通知背景图片
     */
    fun createBackgroundImage(bitmap: Bitmap): Bitmap {
        //大图宽度大于高度已经是横版了，不用再处理
        if (bitmap.width > bitmap.height) return bitmap
        //生成一个带白色背景的图，用来做通知背景
        return Bitmap.createBitmap(
            bitmap.height * 2, bitmap.height,
            Bitmap.Config.ARGB_4444
        ).apply {
            // Example: a 400x600 portrait image gives a 1200x600 white canvas and is drawn at x =
            // 600 - 200 = 400, centred horizontally. A square image also takes this path because
            // the check above is strictly greater.
            Canvas(this).run {
                drawColor(Color.WHITE)
                drawBitmap(
                    bitmap, bitmap.height - bitmap.width / 2f, 0f, null
                )
            }
        }
    }

    /**
     * Adapts the callback-based NotificationImageLoader to a Single, creating a new loader for
     * each subscription.
     */
    private class ImageSingle(private val url: String?, private val isLarge: Boolean) : SingleOnSubscribe<Bitmap> {

        override fun subscribe(emitter: SingleEmitter<Bitmap>) {
            NotificationImageLoader().loadImage(url, isLarge, ImageCallback(emitter))
        }

        class ImageCallback(private val emitter: SingleEmitter<Bitmap>) : NotificationBitmapCallback {
            override fun onBitmapLoaded(bitmap: Bitmap?) {
                // A null bitmap is reported as an error, and a disposed emitter is not called.
                if (emitter.isDisposed) return
                if (bitmap == null) {
                    emitter.onError(IllegalStateException("bitmap is null"))
                    return
                }
                // Emits a mutable copy with the same config rather than the loader's own instance.
                emitter.onSuccess(bitmap.copy(bitmap.config, true))
            }

            override fun onBitmapError(throwable: Throwable?) {
                if (emitter.isDisposed) return
                // A null throwable is replaced so the emitter always receives a non-null error.
                emitter.onError(throwable ?: IllegalStateException("image load failed"))
            }
        }
    }

    private fun loadBitmap(imageUrl: String?, isLarge: Boolean): Single<Bitmap> {
        return Single.create(ImageSingle(imageUrl, isLarge))
    }

    private object PairCombiner : BiFunction<Bitmap, Bitmap, Pair<Bitmap, Bitmap>> {
        override fun apply(t1: Bitmap, t2: Bitmap) = Pair(t1, t2)
    }

    companion object {

        private val TAG = FetchPictureJobIntentService::class.java.simpleName
        /**
         * JobIntentService needs the same job id for every enqueue of this class.
         */
        private const val JOB_ID = 3078

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, FetchPictureJobIntentService::class.java, JOB_ID, work)
        }
    }
}

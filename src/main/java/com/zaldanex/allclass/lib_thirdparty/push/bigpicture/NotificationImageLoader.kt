/*
 * Builds Fresco image requests sized for Android notifications and delivers the decoded bitmaps
 * either to a NotificationBitmapCallback or as an RxJava Single. loadImage asks RequestFactory for
 * a request and fetches it through the shared Fresco pipeline. Above API 26 the request is capped
 * to the platform's own big-picture or right-icon dimensions, read through reflection.
 * BitmapSubscriber then forwards the result on the main thread. createSingle skips that lookup,
 * resizes to the caller's ImageOptions and emits a copy of the bitmap. Fresco must be initialised
 * before either path runs, and AppLifecycleTracker must hold a context before loadImage runs.
 */
package com.zaldanex.allclass.lib_thirdparty.push.bigpicture

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.annotation.WorkerThread
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.common.util.UriUtil
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_thirdparty.R
import io.reactivex.Single

class NotificationImageLoader {

    private object RequestFactory {

        /**
         * Picks the builder by API level: only above O (26) is the decode size capped to platform
         * notification dimensions; on 26 and below the URL is requested with no resize options at
         * all.
         */
        fun createRequest(url: String?, isLargeImage: Boolean): ImageRequest? {
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                buildRequest(url, isLargeImage)
            } else {
                buildSimpleRequest(url)
            }
        }

        private fun buildSimpleRequest(url: String?): ImageRequest? {
            return ImageRequest.fromUri(url)
        }

        /**
         * 按系统通知图片尺寸（通过反射读取 internal dimen）限制解码大小
         */
        private fun buildRequest(url: String?, isLargeImage: Boolean): ImageRequest {
            val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            // The context comes from AppLifecycleTracker rather than a parameter, so it must
            // already be set when a request is built.
            val context = AppLifecycleTracker.instance.context

            try {
                val am =
                    context.getSystemService(Context.ACTIVITY_SERVICE)
                        as ActivityManager
                // Low-RAM devices have their own platform dimens, so every field name below is
                // chosen by this flag.
                val isLowRam = am.isLowRamDevice

                // Each field of the hidden dimen class holds a resource id; it is read, turned
                // into a string, parsed to Int and only then resolved to pixels through
                // getDimensionPixelSize.
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val `object` = clazz.newInstance()
                return if (isLargeImage) {
                    var widthId =
                        clazz.getField(if (isLowRam) "notification_big_picture_max_width_low_ram" else "notification_big_picture_max_width")
                    val widthPicture = widthId.get(`object`).toString().toInt()
                    val widthPic: Int = context.resources.getDimensionPixelSize(widthPicture)
                    var heightId =
                        clazz.getField(if (isLowRam) "notification_big_picture_max_height_low_ram" else "notification_big_picture_max_height")
                    val heightPicture = heightId.get(`object`).toString().toInt()
                    val heightPic: Int = context.resources.getDimensionPixelSize(heightPicture)
                    // Width and height are capped separately, and ResizeOptions is a decode-size
                    // hint, so Fresco downsamples an oversized image to roughly fit the
                    // big-picture box.
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(ResizeOptions(widthPic, heightPic)).build()
                } else {
                    val iconSizeId =
                        clazz.getField(if (isLowRam) "notification_right_icon_size_low_ram" else "notification_right_icon_size")
                    val iconSize = iconSizeId.get(`object`).toString().toInt()
                    val widthAndHeight: Int = context.resources.getDimensionPixelSize(iconSize)
                    // The right icon is square, so the single icon dimension is used for both
                    // sides.
                    imageRequestBuilder.setResizeOptions(ResizeOptions(widthAndHeight, widthAndHeight))
                        .build()
                }
            } catch (e: NoSuchFieldException) {
                // If the hidden field is missing, rejected or inaccessible, only an icon request
                // falls back to the module's own alternative size; a large-image request leaves
                // the catch and is built without a size cap at the end.
                if (!isLargeImage) {
                    val widthAndHeight: Int = context.resources.getDimensionPixelSize(
                        R.dimen.notification_large_icon_alternative_size
                    )
                    return imageRequestBuilder.setResizeOptions(ResizeOptions(widthAndHeight, widthAndHeight))
                        .build()
                }
            } catch (e: IllegalArgumentException) {
                if (!isLargeImage) {
                    val widthAndHeight: Int = context.resources.getDimensionPixelSize(
                        R.dimen.notification_large_icon_alternative_size
                    )
                    return imageRequestBuilder.setResizeOptions(ResizeOptions(widthAndHeight, widthAndHeight))
                        .build()
                }
            } catch (e: IllegalAccessException) {
                if (!isLargeImage) {
                    val widthAndHeight: Int = context.resources.getDimensionPixelSize(
                        R.dimen.notification_large_icon_alternative_size
                    )
                    return imageRequestBuilder.setResizeOptions(ResizeOptions(widthAndHeight, widthAndHeight))
                        .build()
                }
            } catch (e: Exception) {
                // Other failures, such as ClassNotFoundException from forName or
                // NumberFormatException from toInt, are only printed, for icons and large images
                // alike.
                e.printStackTrace()
            }

            // Reached after any caught failure that did not return: the request keeps the URL but
            // carries no resize options.
            return imageRequestBuilder.build()
        }
    }

    /**
     * Returns at once; the result arrives later as exactly one of onBitmapLoaded or onBitmapError
     * on the callback.
     */
    fun loadImage(url: String?, isLargeImage: Boolean, callback: NotificationBitmapCallback) {
        val request: ImageRequest? = RequestFactory.createRequest(url, isLargeImage)
        val bitmapProducer = Fresco.getImagePipeline().fetchDecodedImage(request, null)

        // UiThreadImmediateExecutorService runs the subscriber directly when already on the main
        // thread and otherwise posts it there, so callbacks always land on the main thread.
        bitmapProducer.subscribe(
            BitmapSubscriber(callback),
            UiThreadImmediateExecutorService.getInstance()
        )
    }

    /**
     * Bridges Fresco's bitmap subscriber to NotificationBitmapCallback; the bitmap is handed over
     * as is, so the callback has to use or copy it before returning.
     */
    class BitmapSubscriber(private val callback: NotificationBitmapCallback) : BaseBitmapDataSubscriber() {

        override fun onNewResultImpl(bitmap: Bitmap?) {
            callback.onBitmapLoaded(bitmap)
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            callback.onBitmapError(dataSource.failureCause)
        }
    }

    companion object {
        /**
         * CallerThreadExecutor runs the subscriber on whichever thread completes the data source,
         * so emissions happen off the main thread and no thread switch is made here.
         */
        @WorkerThread
        fun createSingle(
            url: String,
            options: ImageOptions,
            config: Bitmap.Config?
        ): Single<Bitmap> {
            return Single.create { emitter ->
                if (url.isNullOrEmpty()) {
                    // A blank url fails the Single immediately, without touching Fresco.
                    emitter.onError(IllegalArgumentException("invalid url"))
                    return@create
                }
                val uri = Uri.parse(url)
                // 既不是网络地址也不是本地文件 Uri 时按文件路径处理
                val request =
                    ImageRequestBuilder.newBuilderWithSource(if (UriUtil.isNetworkUri(uri) || UriUtil.isLocalFileUri(uri))
                        uri
                    else Uri.parse("file://$url"))
                        .setResizeOptions(ResizeOptions(options.width, options.height))
                        .build()
                // Unlike loadImage, the size comes straight from options.width and options.height,
                // with no platform dimen lookup.
                Fresco.getImagePipeline().fetchDecodedImage(request, null)
                    .subscribe(object : BaseBitmapDataSubscriber() {
                        override fun onFailureImpl(
                            dataSource: DataSource<CloseableReference<CloseableImage>>
                        ) {
                            emitter.onError(dataSource.failureCause!!)
                        }

                        override fun onNewResultImpl(bitmap: Bitmap?) {
                            // The pipeline may release the original once this method returns. The
                            // copy outlives it, is converted to the requested config (or keeps the
                            // original's config when none is given), and is not mutable.
                            emitter.onSuccess(bitmap!!.copy(config ?: bitmap.config, false))
                        }
                    }, CallerThreadExecutor.getInstance())
            }
        }
    }
}

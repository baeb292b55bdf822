/*
 * Turns image URLs into Bitmaps through the Fresco image pipeline. loadBitmap wraps a fetch in a
 * Single, scaling the image to the given options and returning an independent copy. fetchBitmap
 * hands the decoded bitmap to an UploadCallback on the main thread. The fetchBitmap request comes
 * from ImageRequestFactory, which on newer API levels reads the system's notification image sizes
 * by reflection and scales the request to them.
 */
package com.zaldanex.allclass.lib_common.upload

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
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
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.lang.reflect.Field

/**
 * Description: 负责加载bitmap的类
 */
object BitmapLoader {

    /**
     * 从指定url使用fresco获取Bitmap，并按指定格式复制
     *
     * @param url     需要下载并解析为Bitmap的图片链接
     * @param options 用于缩放的宽高
     * @return 返回图片的Single，如果解析失败，则error
     */
    @WorkerThread
    fun loadBitmap(url: String, options: ImageOptions, config: Bitmap.Config? = null): Single<Bitmap> {
        // The subscriber runs on whatever thread the pipeline completes on, because
        // CallerThreadExecutor runs it inline, so success or error is emitted from that thread.
        return Single.create<Bitmap>(SingleOnSubscribe<Bitmap> { emitter ->
            if (TextUtils.isEmpty(url)) {
                emitter.onError(IllegalArgumentException("invalid url"))
                return@SingleOnSubscribe
            }
            var uri = Uri.parse(url)
            if (!UriUtil.isNetworkUri(uri) && !UriUtil.isLocalFileUri(uri)) {
                //If a filepath is passed in without the file scheme prepended,
                //we should will prepend the file scheme to make it a valid URI.
                uri = Uri.parse("file://$url")
            }
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(ResizeOptions(options.width, options.height))
                    .build()
            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(
                    imageRequest, null)
            dataSource.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        // The decoded bitmap belongs to a reference that Fresco releases after
                        // this callback, so the emitter gets an immutable copy in the requested
                        // config or, if none is given, the source's own config. A null bitmap
                        // emits nothing.
                        emitter.onSuccess(bitmap.copy(config ?: bitmap.config, false))
                    }
                }

                override fun onFailureImpl(source: DataSource<CloseableReference<CloseableImage>>) {
                    val failureCause = source.failureCause
                    // A failure without a cause emits nothing, so the Single stays pending.
                    if (failureCause != null) {
                        emitter.onError(failureCause)
                    }
                }
            }, CallerThreadExecutor.getInstance())
        })
    }

    /**
     * fetch bitmap for maybe showing notification or other
     */
    fun fetchBitmap(webUrl: String, useBigPic: Boolean, uploadCallback: UploadCallback) {
        val imagePipeline = Fresco.getImagePipeline()
        val request = ImageRequestFactory.createRequest(webUrl, useBigPic)
        // The request may be scaled to notification limits, depending on the API level.
        val dataSource = imagePipeline.fetchDecodedImage(request, null)
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                if (null != bitmap) {
                    // The bitmap is passed on as delivered, without a copy, so the callback should
                    // use it within this call.
                    uploadCallback.onSuccess(bitmap)
                }
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                val t = dataSource.failureCause
                if (t != null) {
                    uploadCallback.onFailure(t)
                }
            }
        }, UiThreadImmediateExecutorService.getInstance())
    }


    /**
     * SDK 26以上按系统通知栏图片尺寸缩放请求的图片
     */
    private object ImageRequestFactory {
        /**
         * Builds a request scaled to the system's notification image limits. For a big picture it
         * uses the maximum width and height; otherwise it uses a square the size of the right-hand
         * icon.
         */
        private fun buildResizedRequest(webUrl: String, useBigPic: Boolean): ImageRequest {
            val resizeBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(webUrl))
            val context: Context = AppLifecycleTracker.instance.context
            try {
                var defResBuilder: ImageRequestBuilder? = null
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Low-RAM devices use the "_low_ram" variants of each dimension.
                val isLowRam = activityManager.isLowRamDevice
                // The fields of this internal class hold resource ids, so each value read is then
                // resolved through the app's Resources.
                @SuppressLint("PrivateApi") val systemResClz = Class.forName("com.android.internal.R\$dimen")
                val systemRes = systemResClz.newInstance()
                val width: Int
                var field: Field
                if (useBigPic) {
                    field = if (isLowRam) {
                        systemResClz.getField("notification_big_picture_max_width_low_ram")
                    } else {
                        systemResClz.getField("notification_big_picture_max_width")
                    }
                    // The field value is an int resource id, and getDimensionPixelSize turns it
                    // into pixels for this device's density.
                    width = Integer.parseInt(field[systemRes].toString())
                    val maxWidth = context.resources.getDimensionPixelSize(width)
                    field = if (isLowRam) {
                        systemResClz.getField(
                                "notification_big_picture_max_height_low_ram")
                    } else {
                        systemResClz
                                .getField("notification_big_picture_max_height")
                    }
                    val valueHeight = Integer.parseInt(field[systemRes].toString())
                    val maxHeight = context.resources
                            .getDimensionPixelSize(valueHeight)
                    defResBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(webUrl))
                            .setResizeOptions(ResizeOptions(maxWidth, maxHeight))
                } else {
                    field = if (isLowRam) {
                        systemResClz
                                .getField("notification_right_icon_size_low_ram")
                    } else {
                        systemResClz.getField("notification_right_icon_size")
                    }
                    width = Integer.parseInt(field[systemRes].toString())
                    val rightIconSize = context.resources.getDimensionPixelSize(width)
                    // The icon is square, so width and height both use the same size.
                    defResBuilder = resizeBuilder.setResizeOptions(ResizeOptions(rightIconSize, rightIconSize))
                }
                return defResBuilder.build()
            } catch (ignored: NoSuchFieldException) {
                if (!useBigPic) {
                    val rightIconSize = DensityUtils.dp2px(35)
                    return resizeBuilder.setResizeOptions(ResizeOptions(rightIconSize, rightIconSize)).build()
                }
            } catch (e: IllegalArgumentException) {
                if (!useBigPic) {
                    val rightIconSize = DensityUtils.dp2px(35)
                    return resizeBuilder.setResizeOptions(ResizeOptions(rightIconSize, rightIconSize)).build()
                }
            } catch (e: IllegalAccessException) {
                if (!useBigPic) {
                    val rightIconSize = DensityUtils.dp2px(35)
                    return resizeBuilder.setResizeOptions(ResizeOptions(rightIconSize, rightIconSize)).build()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return resizeBuilder.build()
        }

        fun createRequest(webUrl: String, useBigPic: Boolean): ImageRequest? {
            val version: Int
            version = Build.VERSION.SDK_INT
            // Only API levels above 26 get the scaled request. On API 26 itself, for example, the
            // plain request from fromUri is used.
            return if (version > 26) {
                buildResizedRequest(webUrl, useBigPic)
            } else {
                ImageRequest.fromUri(webUrl)
            }
        }
    }
}

/*
 * Launches shares through the UMeng ShareAction API or, for WeChat, through WeChatShare, and keeps
 * the entity being shared in currentShareEntity. The object is itself the UMShareListener for
 * UMeng shares: a result on WeChat or WeChat Moments passes a type string and the entity's liveId
 * to CommonRepository.deleteUserSetting, then clears the entity. Cancel, start and error callbacks
 * leave the stored entity in place. downloadBitmap is a blocking URL fetch that WeChatShare calls
 * on an io thread; it returns null instead of throwing.
 */
package com.zaldanex.allclass.lib_thirdparty.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_thirdparty.R
import com.zaldanex.allclass.lib_thirdparty.ThirdPartyApi
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

/**
 * 分享服务入口：调用具体分享平台
 */
object ShareManager : UMShareListener {

    /**
     * 拓展所需数据传递
     */
    var currentShareEntity: ShareEntity? = null

    /**
     * 上传分享结果
     */
    fun reportShareResult(type: String) {
        // With no stored entity nothing is sent; either way the field is cleared, so a second
        // result for the same share finds null and reports nothing.
        currentShareEntity?.apply {
            CommonRepository.deleteUserSetting(type, liveId)
        }
        currentShareEntity = null
    }

    /**
     * Only WEIXIN and WEIXIN_CIRCLE results report; any other platform leaves currentShareEntity
     * set until the next share replaces it.
     */
    override fun onResult(platform: SHARE_MEDIA) {
        when (platform) {
            SHARE_MEDIA.WEIXIN -> {
                reportShareResult("wechat")
            }
            SHARE_MEDIA.WEIXIN_CIRCLE -> {
                reportShareResult("we-monents")
            }
            else -> {}
        }
    }

    override fun onCancel(platform: SHARE_MEDIA) {

    }

    override fun onStart(platform: SHARE_MEDIA) {

    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
    }

    /**
     * 发起微信分享
     */
    fun shareToWechat(entity: ShareEntity, isTimeLine: Boolean, thirdPartyApi: ThirdPartyApi) {
        // On failure it toasts and returns before currentShareEntity is replaced, so an earlier
        // entity stays stored.
        if (!CommonUtils.isWeChatInstalled(AppLifecycleTracker.context)) {
            ToastUtil.showToastRes(R.string.error_wechat_nointall)
            return
        }
        // Stored for reportShareResult; the actual send then happens asynchronously inside
        // WeChatShare.
        currentShareEntity = entity
        WeChatShare.shareEntity(entity, isTimeLine, thirdPartyApi)
    }

    /**
     * 同步下载图片，失败时返回null
     */
    fun downloadBitmap(imgurl: String): Bitmap? {
        // Network I/O runs on the caller's thread, so this must be called off the main thread. Any
        // exception, from a malformed URL, a failed connection or reading, is swallowed by
        // runCatching and falls through to return null; the return inside the block exits with the
        // decoded bitmap, which is itself null when the bytes are not a decodable image.
        runCatching {
            val url = URL(imgurl)
            val baos = ByteArrayOutputStream()
            // Both streams buffer 1024 bytes, and the whole response ends up in memory in baos.
            val input: InputStream = BufferedInputStream(url.openStream(), 1024)
            val out: OutputStream = BufferedOutputStream(baos, 1024)
            input.use { copyStream(it, out) }
            // Pushes the last buffered chunk into baos before toByteArray; without it a trailing
            // partial chunk could be missing from the image bytes.
            out.flush()
            val bitmapBytes = baos.toByteArray()
            return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
        }
        return null
    }

    @Throws(IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        // Copies in 1024-byte chunks until read returns -1, writing only the count actually read,
        // e.g. a 2500-byte stream is written as 1024, 1024 and 452.
        val buffer = ByteArray(1024)
        var count: Int
        while (input.read(buffer).also { count = it } != -1) {
            output.write(buffer, 0, count)
        }
    }

    /**
     * Returns quietly when there is no current activity or it is finishing, because ShareAction is
     * built from that Activity; in that case currentShareEntity is not replaced.
     */
    fun shareByMedia(shareEntity: ShareEntity, media: SHARE_MEDIA) {
        val activity = AppLifecycleTracker.currentActivity
        if (activity == null || activity.isFinishing) return
        currentShareEntity = shareEntity
        var image: UMImage ? = null
        val imgurl = shareEntity.imgurl
        // No image URL gives a text-only share of desc; imgOnly gives an image share with desc as
        // text; otherwise a web link is shared with the image as its thumbnail.
        if (imgurl.isNullOrEmpty()) {
            ShareAction(activity).setPlatform(media)
                    .withText(shareEntity.desc)
                    .setCallback(this)
                    .share()
        } else {
            if(shareEntity.imgOnly) {
                image = UMImage(activity, shareEntity.imgurl)
                image.compressStyle = UMImage.CompressStyle.SCALE
                image.compressStyle = UMImage.CompressStyle.QUALITY
                image.compressFormat = Bitmap.CompressFormat.PNG
                ShareAction(activity).withText(shareEntity.desc).setPlatform(media)
                    .withMedia(image).setCallback(this).share()
            } else {
                image = UMImage(activity, shareEntity.imgurl)
                image.compressStyle = UMImage.CompressStyle.SCALE //大小压缩
                image.compressStyle = UMImage.CompressStyle.QUALITY //质量压缩
                image.compressFormat = Bitmap.CompressFormat.PNG
                // The web card carries url, title and desc, and the image serves only as its
                // thumbnail.
                val web = UMWeb(shareEntity.url)
                web.setTitle(shareEntity.title)
                web.setThumb(image)
                web.setDescription(shareEntity.desc)
                ShareAction(activity).withMedia(web).setPlatform(media).setCallback(this).share()
            }
        }
    }
}

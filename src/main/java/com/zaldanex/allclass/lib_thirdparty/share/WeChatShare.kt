/*
 * Sends images and web links to WeChat chat or Moments through the WeChat open SDK. Both public
 * entry points create and register an IWXAPI with thirdPartyApi.wechatAppID. shareBitmap sends at
 * once on the caller's thread, while shareEntity moves work to an RxJava io thread because it
 * downloads images through ShareManager.downloadBitmap. sendBitmap and sendWebpage each build a
 * WXMediaMessage with an 80×80 thumbnail and pick the scene from isTimeLine; errors thrown during
 * the io work, including a failed download for an image-only share, end in ShareErrorLogger.
 */
package com.zaldanex.allclass.lib_thirdparty.share

import android.graphics.Bitmap
import android.util.Log
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_thirdparty.ThirdPartyApi
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream

/**
 * 微信分享
 */
object WeChatShare {

    /**
     * The passed bitmap is recycled during sending, so callers must not use it afterwards.
     */
    fun shareBitmap(shareBitmap: Bitmap, isTimeLine: Boolean , thirdPartyApi: ThirdPartyApi) {
        val api = WXAPIFactory.createWXAPI(AppLifecycleTracker.context, thirdPartyApi.wechatAppID, true)
                ?.apply {
                    registerApp(thirdPartyApi.wechatAppID)
                }
        // If createWXAPI returned null nothing is sent and the bitmap is left unrecycled.
        api?.sendBitmap(shareBitmap, isTimeLine)
    }

    private fun IWXAPI.sendBitmap(shareBitmap: Bitmap, isTimeLine: Boolean) {
        // The full bitmap becomes the message body; the thumbnail is built separately below.
        val imageObj = WXImageObject(shareBitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObj

        //设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 80, 80, true)
        // thumbData holds PNG bytes of an 80×80 scaled copy; compressBitmap already recycles that
        // copy, so the isRecycled check below skips a second recycle.
        msg.thumbData = compressBitmap(thumbBmp)


        // The caller's bitmap is recycled here, only after the image object and thumbnail have
        // been made from it.
        shareBitmap.recycle()
        if(!thumbBmp.isRecycled) {
            thumbBmp.recycle()
        }

        val req = SendMessageToWX.Req()
        // The transaction is the type prefix followed by the millisecond clock, so two sends in
        // the same millisecond get the same id.
        req.transaction = buildTransactionId("imgshareappdata")
        req.message = msg
        // isTimeLine picks the Moments scene WXSceneTimeline; otherwise the chat scene
        // WXSceneSession is used.
        req.scene = if(isTimeLine) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        sendReq(req)
    }

    private fun compressBitmap(sourceBitmap: Bitmap) : ByteArray {
        val bmpStream = ByteArrayOutputStream()
        // The source is recycled right after compressing, so callers must not reuse it.
        sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, bmpStream)
        sourceBitmap.recycle()
        val result = bmpStream.toByteArray()
        try{
            bmpStream.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return result
    }

    private fun buildTransactionId(type: String?): String {
        // A null or empty type falls back to the millisecond string alone; otherwise the type is
        // prefixed to it.
        return if (type == null || type.isEmpty()) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }

    fun shareEntity(shareEntity: ShareEntity, isTimeLine: Boolean , thirdPartyApi: ThirdPartyApi) {
        val api = WXAPIFactory.createWXAPI(AppLifecycleTracker.context, thirdPartyApi.wechatAppID, true)
                ?.apply {
                    registerApp(thirdPartyApi.wechatAppID)
                }
        // With a null API the share is dropped without any message.
        if (api != null) {
            // subscribeOn(io) keeps the download and send off the main thread, and observeOn(io)
            // runs the consumer on an io thread as well.
            Observable.just(shareEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer {
                    if(shareEntity.imgOnly) {
                        val bitmapData = ShareManager.downloadBitmap(shareEntity.imgurl)
                        // A failed download throws so the error consumer logs it instead of an
                        // image message being sent with no bitmap.
                        if(bitmapData == null) {
                            throw NullPointerException("shareBitmap is Null")
                        }
                        api.sendBitmap(bitmapData, isTimeLine)
                    } else {
                        // Web shares still go out when the thumbnail download fails; only the
                        // thumbnail is left off.
                        api.sendWebpage(shareEntity, isTimeLine)
                    }
                }, ShareErrorLogger)
        }
    }

    private fun IWXAPI.sendWebpage(shareEntity: ShareEntity, isTimeLine: Boolean) {
        //初始化WXWebpageObject，填写网页的url地址
        val webpage = WXWebpageObject().apply {
            webpageUrl = shareEntity.url
        }
        val msg = WXMediaMessage(webpage).apply {
            //WXMediaMessage中包含了微信需要传递的文本信息
            title = shareEntity.title
            description = shareEntity.desc
        }
        // Downloaded synchronously, so this relies on running on the io thread set up in
        // shareEntity.
        val bmp = ShareManager.downloadBitmap(shareEntity.imgurl)
        if (bmp != null) {
            // 将bitmap缩略至80*80
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true)
            if(thumbBmp != null) {
                msg.setThumbImage(thumbBmp)
            }
        }
        //单独构建一个申请对象
        val req = SendMessageToWX.Req().apply {
            // Plain millisecond clock with no type prefix, unlike the transaction built in
            // sendBitmap.
            transaction = System.currentTimeMillis().toString()
            message = msg
            scene = if(isTimeLine) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        sendReq(req)
    }

    /**
     * Receives any throwable from the shareEntity pipeline and only writes it to the debug log, so
     * a failed share shows nothing to the user.
     */
    private object ShareErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.d("VoiceShare", "share err:" + t)
        }

    }
}

/*
 * Uploads a local image and reports the outcome on the RxBus as an EventImgUpLoad, whose URL is
 * null on failure. The upload runs in stages: the file's MD5 is computed on an io thread, and on
 * the main thread it is turned into a remote file name that keeps the original extension. The file
 * and name are then passed to CommonRepository, whose result becomes the event. A single
 * process-wide instance is used.
 */
package com.zaldanex.allclass.lib_common.upload

import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.beans.UploadResult
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.callback2.ImageUploader
import com.zaldanex.allclass.lib_utils.FileUtils
import com.zaldanex.allclass.lib_utils.Md5Utils
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import kotlin.LazyThreadSafetyMode

class UploadImpl private constructor() : Serializable,ImageUploader {

    companion object {

        /**
         * The synchronized lazy initializer creates exactly one instance, even when first accessed
         * concurrently.
         */
        val instance: UploadImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UploadImpl() }

    }

    // 反序列化时保持单例
    private fun readResolve(): Any = instance

    override fun uploadImage(path: String?, upLoadImgData: UpLoadImgBean?) {

        val image = if(path.isNullOrEmpty()){
            null
        }else{
            path
        }

        // An empty path is reported as a failed upload.
        val file = image?.let { File(it) } ?: return RxBus.post(EventImgUpLoad(null, type = upLoadImgData?.type))
        Observable.just(file)
                .map(Function<File, String?>{
                    // RxJava 2 streams cannot carry null, so a null MD5 becomes "", and that later
                    // selects a generated name.
                    Md5Utils.fileMd5(it) ?: ""
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String?> {

                    val remotePath = if(it.isNullOrEmpty()){
                        FileUtils.generateFileName(".png")
                    }else{
                        // The extension comes from the last dot in the bare file name, so dots in
                        // directory names do not count. Example: "/sdcard/a.b/photo.jpg" gives md5
                        // + ".jpg", and "photo" with no dot gives just the md5.
                        it + file.name.lastIndexOf(".").let { i -> if (i < 0) "" else file.name.substring(i) }
                    }

                    CommonRepository.uploadImage(file, remotePath,upLoadImgData).subscribe(object : SingleObserver<UploadResult> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onSuccess(t: UploadResult) {

                            // The chatroom flag is true only when the type is exactly "chatroom".
                            // The ratio defaults to 0f when absent.
                            RxBus.post(EventImgUpLoad(t.playUrl,
                                    upLoadImgData?.type?.takeIf {
                                        it == "chatroom"
                                    }?.let {
                                        true
                                    }?:false,upLoadImgData?.imgRatio?:0f, upLoadImgData?.type))
                        }

                        override fun onError(e: Throwable) {
                            RxBus.post(EventImgUpLoad(null, type = upLoadImgData?.type))
                        }

                    })

                },Consumer<Throwable> {

                    // Any error in the hashing stage, such as an unreadable file, posts the same
                    // failure event as a failed upload.
                    RxBus.post(EventImgUpLoad(null, type = upLoadImgData?.type))
                })
    }
}

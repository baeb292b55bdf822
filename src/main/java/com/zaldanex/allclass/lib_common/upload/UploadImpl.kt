package com.zaldanex.allclass.lib_common.upload

import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.beans.UploadResult
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.callback2.ImageUploader
import com.zaldanex.allclass.lib_utils.FileUtils
import com.zaldanex.allclass.lib_utils.Md5Utils
import io.reactivex.l0
import io.reactivex.r0.c
import io.reactivex.t0.g
import io.reactivex.t0.o
import io.reactivex.z
import java.io.File
import java.io.Serializable
import kotlin.LazyThreadSafetyMode

class UploadImpl private constructor() : Serializable,ImageUploader {

    companion object {

        /**
         * Created on first access, under a lock, so concurrent callers share one instance.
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

        val file = File(image)
        z.m(file)
                .v(o<File, String?>{
                    Md5Utils.fileMd5(it)
                })
                .c(io.reactivex.y0.b.b())
                .a(io.reactivex.q0.d.a.a())
                .b(g<String?> {

                    // The remote name is the file's MD5 plus the local extension, so "a.jpg" with
                    // hash h becomes "h.jpg". A null hash falls back to a generated ".png" name.
                    val remotePath = if(it==null){
                        FileUtils.generateFileName(".png")
                    }else{
                        it + file.name.substring(file.name.lastIndexOf("."))
                    }

                    CommonRepository.uploadImage(file, remotePath,upLoadImgData).a(object : l0<UploadResult> {

                        override fun onSubscribe(d: c) {

                        }

                        override fun onSuccess(t: UploadResult) {

                            // The second argument is true only when the type equals "chatroom". A
                            // missing imgRatio is sent as 0f.
                            RxBus.post(EventImgUpLoad(t.playUrl,
                                    upLoadImgData?.type?.takeIf {
                                        it == "chatroom"
                                    }?.let {
                                        true
                                    }?:false,upLoadImgData?.imgRatio?:0f))
                        }

                        override fun onError(e: Throwable) {
                            // Upload failures post an event with a null URL, so subscribers still
                            // receive a result.
                            RxBus.post(EventImgUpLoad(null))
                        }

                    })

                },g<Throwable> {

                    // Errors from hashing, before the upload starts, are reported the same way as
                    // upload failures.
                    RxBus.post(EventImgUpLoad(null))
                })
    }
}

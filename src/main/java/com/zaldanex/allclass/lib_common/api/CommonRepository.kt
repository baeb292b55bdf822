/*
 * Wraps calls on one shared API service in RxJava chains that make the request on the IO scheduler
 * and deliver results on the Android main thread. Most methods that return Single unwrap the
 * response: a successful one yields its data, or an instance built by reflection, or null, while a
 * failed one becomes an ApiException holding ret_code and ret_msg. The methods that subscribe
 * themselves store results in shared holders such as AppBootstrap.globalConfig, AuthSession,
 * DomainManager and VoiceSettings, and most of them drop errors in empty handlers. On success,
 * requestDomainConfig goes on to request the app data config and the resource list.
 */
package com.zaldanex.allclass.lib_common.api

import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.FaceBagBean
import com.zaldanex.allclass.lib_common.beans.FaceBagInfo
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.beans.UploadData
import com.zaldanex.allclass.lib_common.beans.UploadResult
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.event.UIOpenAdEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody

object CommonRepository {

    /**
     * Created once, when the object is first used, and shared by every request below.
     */
    private val commonApi = ApiServiceFactory.getService(ApiService::class.java)

    /**
     * Private, so it runs only from the success path of requestDomainConfig; the Disposable
     * returned by subscribe is the value of this function.
     */
    private fun requestAppDataConfig() =
        commonApi.getSystemConfig().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result?.data?.let { entity ->
                    AppBootstrap.globalConfig = entity
                    // The config is stored before this check, so listeners can already read
                    // globalConfig when the open-ad event arrives. The event is posted only when
                    // appOpening is present and has a banner.
                    entity.appOpening?.let {
                        if (it.banner != null) RxBus.post(UIOpenAdEvent(it))
                    }
                }
            }, {
            })

    fun getFaceBagList(): Single<FaceBagBean> = commonApi.getEmoticonList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map {
            // This map comes after observeOn, so it runs on the main thread. An ApiException
            // thrown here ends the Single with onError for the subscriber.
            if (it.isSuccessful) {
                // without data, fall back to an instance made by the no-arg constructor, or null
                it.data ?: runCatching {
                    FaceBagBean::class.java.getDeclaredConstructor()?.run {
                        isAccessible = true
                        newInstance()
                    }
                }.getOrNull()
            } else {
                throw ApiException(it.ret_code, it.ret_msg ?: "")
            }
        }

    /**
     * Sends realName and className through refreshAccessToken. A successful response can log the
     * user in, a failed response logs out, and a network error changes nothing.
     */
    fun updateUserSetting(realName: String, className: String) {
        commonApi.refreshAccessToken(realName,
            className
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    // Because takeUnless is given a negated check, data is kept only when
                    // hasValidSession accepts it. Null data or an invalid session skips login
                    // without logging out.
                    it.data?.takeUnless { data -> !AuthSession.hasValidSession(data) }?.also { data -> AuthSession.login(data) }
                } else {
                    AuthSession.logout()
                }
            }, {
            })
    }

    fun fetchReportList() {
        commonApi.getReportOptions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.isSuccessful) {
                    it.data ?: runCatching {
                        List::class.java.getDeclaredConstructor()?.run {
                            isAccessible = true
                            newInstance()
                        }
                    }.getOrNull()
                } else {
                    throw ApiException(it.ret_code, it.ret_msg ?: "")
                }
            }
            .subscribe({
                // The list is stored as JSON under key_report_list_info. Any error, including an
                // ApiException from the map, is dropped, so whatever was stored before stays in
                // place.
                VoiceSettings.putValue(
                    AppLifecycleTracker.context,
                    "key_report_list_info",
                    JsonUtils.toJson(
                        it!!
                    )
                )
            }, {
            })
    }

    /**
     * The config of env is fetched and saved under env.
     */
    fun requestDomainConfig(env: Int) =
        commonApi.getHostConfig(env).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result?.data?.let { entity -> DomainManager.saveEnvConfig(env, entity) }
                // This runs only on success, after the config is saved, so the data config and the
                // resource list are always requested second. If the domain request errors, they are
                // never made.
                requestAppDataConfig()
                ResourceManager.pullResourceList()
            }, {
            })

    /**
     * Sends emgt and pid through reportShareCallback and ignores both the result and any error.
     */
    fun deleteUserSetting(emgt: String, pid: String) {
        commonApi.reportShareCallback(emgt, pid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
            })
    }

    /**
     * On success it emits ret_msg, or an empty string when that is null, and not the response
     * data.
     */
    fun moveTop(resId: String): Single<Any> = commonApi.setEmoticonTop(resId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map {
            if (it.isSuccessful) {
                it.ret_msg ?: ""
            } else {
                throw ApiException(it.ret_code, it.ret_msg ?: "")
            }
        }

    fun fetchUserInfo() {
        commonApi.getUserDbData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val data = it?.data
                // There is no isSuccessful check here, so the response is judged by its data
                // alone: the cache is updated only when data exists and userId is not empty.
                if (null != data && !data.userId.isNullOrEmpty()) {
                    AuthSession.updateToCache(data)
                }
            }, {
            })
    }

    /**
     * Both outcomes are shown to the user: success shows ret_msg in a toast, and failure shows the
     * text that ErrorHelper derives from the throwable.
     */
    fun updateProfile(
        username: String,
        userIcon: String,
        realName: String = "",
        className: String = ""
    ) {
        commonApi.reportUser(username, userIcon, realName, className)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.isSuccessful) it.ret_msg ?: "" else throw ApiException(it.ret_code, it.ret_msg ?: "")
            }
            .subscribe({
                ToastUtil.showToast(it)
            }, {
                ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
            })
    }

    /**
     * Works in two steps. It first requests an upload sign with a filename and type form, then
     * sends the file to the returned uploadUrl. It then emits playUrl together with the caller's
     * position, so results from several uploads can be matched to their slots.
     */
    fun uploadImage(
        file: File,
        fileName: String,
        bean: UpLoadImgBean?,
        position: Int = 0
    ): Single<UploadResult> {
        val body = FormBody.Builder().apply {
            add("filename", fileName)
            // When bean or its type is null, type falls back to face. For example, a bean with
            // type chatroom and liveId 42 gives the fields filename, type=chatroom and live_id=42.
            add("type", bean?.type ?: "face")
            if (null != bean && "chatroom" == bean.type) {
                add("live_id", bean.liveId)
            }
        }.build()

        // There is no observeOn before this map, so the sign response and the file body are
        // handled on the IO scheduler, and the switch to the main thread comes only at the end. A
        // failure in either step, including an ApiException, is rewrapped as a Throwable whose
        // cause is the original error.
        return commonApi.getQcUploadSign(body).subscribeOn(Schedulers.io()).map {
            if (it.isSuccessful) {
                it.data ?: runCatching {
                    UploadData::class.java.getDeclaredConstructor()?.run {
                        isAccessible = true
                        newInstance()
                    }
                }.getOrNull()
            } else {
                throw ApiException(it.ret_code, it.ret_msg ?: "")
            }
        }.flatMap {
            val playUrl = it.playUrl
            val uploadUrl = it.uploadUrl
            val header = it.header

            // The contentType from the sign header sets the media type of the raw file body.
            val requestBody = RequestBody.create(
                MediaType.parse(header.contentType), file
            )

            // The upload completes without a value, so toSingle builds the result from the playUrl
            // of the sign step and not from the upload response.
            commonApi.uploadFile(uploadUrl, header.cacheControl, requestBody)
                .toSingle {
                    UploadResult(
                        playUrl,
                        position
                    )
                }
        }.onErrorResumeNext { t: Throwable ->
            Single.error<UploadResult>(Throwable("upload to AWS failed! ", t))
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * On success it emits the data, or, when data is null, a plain Any built by reflection, which
     * lets the Single succeed on an empty body.
     */
    fun changePushToken(cid: String, pt: String, os: String, language: Int): Single<Any> =
        commonApi.changePushIdWithStamp(cid, pt, os, language)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.isSuccessful) {
                    it.data ?: runCatching {
                        Any::class.java.getDeclaredConstructor()?.run {
                            isAccessible = true
                            newInstance()
                        }
                    }.getOrNull()
                } else {
                    throw ApiException(it.ret_code, it.ret_msg ?: "")
                }
            }

    /**
     * Unwraps the response the same way as changePushToken, but sends stamp where that method
     * sends os and language.
     */
    fun deletePushToken(cid: String, pt: String, stamp: Int): Single<Any> =
        commonApi.changePushId(cid, pt, stamp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.isSuccessful) {
                    it.data ?: runCatching {
                        Any::class.java.getDeclaredConstructor()?.run {
                            isAccessible = true
                            newInstance()
                        }
                    }.getOrNull()
                } else {
                    throw ApiException(it.ret_code, it.ret_msg ?: "")
                }
            }

    /**
     * When data is null, the success value is a fieldless Any, so only the completion or the
     * ApiException carries meaning.
     */
    fun deleteFaceIcon(packid: String): Single<Any> =
        commonApi.deleteEmoticon(packid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.isSuccessful) {
                    it.data ?: runCatching {
                        Any::class.java.getDeclaredConstructor()?.run {
                            isAccessible = true
                            newInstance()
                        }
                    }.getOrNull()
                } else {
                    throw ApiException(it.ret_code, it.ret_msg ?: "")
                }
            }

    /**
     * keycode is sent as a Float. On success it emits the created FaceBagInfo, or an instance
     * built by reflection when data is null.
     */
    fun uploadFaceIcon(icon: String, keycode: Float): Single<FaceBagInfo> =
        commonApi.createEmoticon(icon, keycode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.isSuccessful) {
                    it.data ?: runCatching {
                        FaceBagInfo::class.java.getDeclaredConstructor()?.run {
                            isAccessible = true
                            newInstance()
                        }
                    }.getOrNull()
                } else {
                    throw ApiException(it.ret_code, it.ret_msg ?: "")
                }
            }
}

/*
 * Wraps the identity-verification API calls as RxJava Singles. Each call subscribes on the IO
 * scheduler and delivers on the Android main thread. Each response then goes through a mapper that
 * throws ApiException for unsuccessful results and unwraps the ZhiMaBean payload.
 */
package com.zaldanex.allclass.lib_voice_ui.zima

import android.util.Base64
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory
import com.zaldanex.allclass.lib_voice_ui.zima.bean.ZhiMaBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * @自定义 网络请求数据model
 */
object AuthenRepository {

    private val authenApi: AuthenApi = ApiServiceFactory.getService(AuthenApi::class.java)

    /**
     * The map step comes after observeOn, so CertifyResultMapper runs on the main thread.
     */
    fun requestIdentity(name: String, num: String): Single<ZhiMaBean> {
        // Name and number are Base64-encoded from their platform-default bytes before sending;
        // Base64.DEFAULT also appends a trailing line break.
        return authenApi.requestIdentity(
                Base64.encodeToString(name.toByteArray(), Base64.DEFAULT),
                Base64.encodeToString(num.toByteArray(), Base64.DEFAULT)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CertifyResultMapper)
    }

    /**
     * 查询认证状态
     */
    fun zhimaNotify(): Single<ZhiMaBean> {
        return authenApi.zhimaNotify()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(NotifyResultMapper)
    }

}

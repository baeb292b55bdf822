/*
 * Retrofit API for listing downloadable resources and for fetching a file body from an absolute
 * URL.
 */
package com.zaldanex.allclass.lib_common.download

import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {

    @POST("voiceapp/resource/list")
    @Headers("Domain:API")
    fun fetchResourceList(): Single<HttpResult<List<ResEntity>>>

    /**
     * Streaming leaves the body unbuffered, so Downloader can copy it to disk incrementally.
     */
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Single<ResponseBody>
}

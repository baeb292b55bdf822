/*
 * Rewrites each outgoing request before it is sent. It fails at once with NetException when there
 * is no network. It removes the "Domain" header and resolves its first value through
 * DomainManager, then merges in CommonHeaders. When a domain resolves, it moves the request to
 * that domain's scheme, host and port.
 */
package com.zaldanex.allclass.lib_common.net

import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.base.NetException
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

internal object DomainInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Thrown before chain.proceed, so no request leaves the device and callers see code
        // -11111.
        if (!ScreenUtils.isNetworkAvailable(AppLifecycleTracker.instance.context)) {
            throw NetException(-11111, "no net")
        }
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        val domainHeader = originalRequest.headers("Domain")
        requestBuilder.removeHeader("Domain")
        var domainKey: String? = null
        if (domainHeader != null && domainHeader.size > 0) {
            // Only the first Domain value counts; with no such header, domainKey stays null and is
            // passed as null.
            domainKey = domainHeader[0]
        }
        val domain = DomainManager.getDomainByType(domainKey)
        // The common headers are set over the request's own headers, which are kept.
        val commonHeaders = CommonHeaders.addHeaders(originalRequest.headers())
        commonHeaders.names().forEach { requestBuilder.header(it, commonHeaders[it]!!) }
        // A null or empty domain leaves the URL as built by Retrofit, but header changes still
        // apply.
        if (domain.isNullOrEmpty()) {
            return chain.proceed(requestBuilder.build())
        }
        // Swap scheme, host and port for those of the resolved domain
        val domainUrl = HttpUrl.parse(domain)!!
        // Path, query and fragment of the original URL are kept; only scheme, host and port
        // change.
        val newUrl: HttpUrl = originalRequest.url().newBuilder()
            .scheme(domainUrl.scheme())
            .host(domainUrl.host())
            .port(domainUrl.port())
            .build()
        return chain.proceed(requestBuilder.url(newUrl).build())
    }
}

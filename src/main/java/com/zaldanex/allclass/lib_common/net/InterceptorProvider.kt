/*
 * Supplies DomainInterceptor as the first interceptor ApiServiceFactory adds to its client.
 */
package com.zaldanex.allclass.lib_common.net

import java.nio.charset.Charset
import okhttp3.Interceptor

object InterceptorProvider {

    private val utf8Charset = Charset.forName("UTF-8")

    fun getInterceptor(): Interceptor {
        return DomainInterceptor
    }
}

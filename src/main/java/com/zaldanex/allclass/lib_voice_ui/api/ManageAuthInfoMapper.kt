/*
 * Extracts a ManageAuthInfo from an HttpResult for an RxJava Function. Null or wrong-typed data is
 * replaced by an instance built through reflection. An unsuccessful result throws ApiException
 * with the code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo
import io.reactivex.functions.Function

internal object ManageAuthInfoMapper : Function<HttpResult<ManageAuthInfo>, ManageAuthInfo?> {
    override fun apply(t: HttpResult<ManageAuthInfo>): ManageAuthInfo? {
        if (t.isSuccessful) {
            // The data is held as Any? so that the as? below can reject a value whose runtime
            // class is not ManageAuthInfo, despite generic erasure.
            val network: Any? = t.data
            // Without data of the expected type, fall back to an instance built through the no-arg constructor
            return network as? ManageAuthInfo ?: runCatching {
                // Any failure here, such as a missing no-arg constructor or an exception inside
                // it, is swallowed by runCatching, so the method returns null.
                ManageAuthInfo::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance()
                }
            }.getOrNull()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

/*
 * Extracts the RedLimitBean payload from an HttpResult. An unsuccessful result throws ApiException
 * with ret_code and ret_msg, using an empty message when ret_msg is null.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RedLimitBean
import io.reactivex.functions.Function

internal object RedLimitBeanMapper : Function<HttpResult<RedLimitBean>, RedLimitBean?> {
    override fun apply(result: HttpResult<RedLimitBean>): RedLimitBean? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        if (result.data is RedLimitBean) return result.data as RedLimitBean
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            RedLimitBean::class.java.getDeclaredConstructor()?.let {
                // setAccessible opens a private constructor; a missing no-arg constructor makes
                // getDeclaredConstructor throw, which runCatching turns into null.
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

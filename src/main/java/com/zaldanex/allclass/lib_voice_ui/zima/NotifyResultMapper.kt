/*
 * Applies the same checks as CertifyResultMapper to the certification-status response: an
 * unsuccessful result throws ApiException, a present payload passes through, and a missing one
 * becomes a reflectively built empty bean or null.
 */
package com.zaldanex.allclass.lib_voice_ui.zima

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.zima.bean.ZhiMaBean
import io.reactivex.functions.Function

object NotifyResultMapper : Function<HttpResult<ZhiMaBean>, ZhiMaBean?> {
    override fun apply(result: HttpResult<ZhiMaBean>): ZhiMaBean? {
        if (!result.isSuccessful) {
            // A null ret_msg becomes an empty message rather than failing the throw.
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        return when (val data = result.data) {
            is ZhiMaBean -> data
            else -> try {
                ZhiMaBean::class.java.getDeclaredConstructor().apply { isAccessible = true }
                        .newInstance()
            } catch (e: Throwable) {
                null
            }
        }
    }
}

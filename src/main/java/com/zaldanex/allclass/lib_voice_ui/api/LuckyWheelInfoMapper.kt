/*
 * Extracts a LuckyWheelInfo from an HttpResult inside an RxJava map. Missing or mistyped data is
 * replaced by a reflectively built empty instance. A failed result raises ApiException with
 * ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelInfo
import io.reactivex.functions.Function

internal object LuckyWheelInfoMapper : Function<HttpResult<LuckyWheelInfo>, LuckyWheelInfo?> {
    override fun apply(t: HttpResult<LuckyWheelInfo>): LuckyWheelInfo? {
        if (t.isSuccessful) {
            // Typing this as Any? makes the following as? a real runtime check. Erased generics
            // let a different type reach here unnoticed.
            val network: Any? = t.data
            // Without data of the expected type, fall back to an instance built through the no-arg constructor
            return network as? LuckyWheelInfo ?: runCatching {
                // The constructor must take no arguments. If none exists or newInstance throws,
                // the whole expression becomes null rather than an exception.
                LuckyWheelInfo::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance()
                }
            }.getOrNull()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

/*
 * Extracts a RelationInfo from an HttpResult in an RxJava chain. A reflectively built empty
 * RelationInfo replaces null or wrongly typed data. An unsuccessful result throws ApiException
 * with ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

internal object RelationInfoFallbackMapper : Function<HttpResult<RelationInfo>, RelationInfo?> {
    override fun apply(t: HttpResult<RelationInfo>): RelationInfo? {
        if (t.isSuccessful) {
            // The data is widened to Any? so that the safe cast checks the runtime class. Erased
            // generics allow a non-RelationInfo value to arrive here.
            val network: Any? = t.data
            // Without data of the expected type, fall back to an instance built through the no-arg constructor
            return network as? RelationInfo ?: runCatching {
                // If RelationInfo has no no-arg constructor or construction throws, runCatching
                // captures it and getOrNull returns null.
                RelationInfo::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance()
                }
            }.getOrNull()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

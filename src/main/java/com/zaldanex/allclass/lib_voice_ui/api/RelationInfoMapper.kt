/*
 * Maps an HttpResult of RelationInfo to the object itself for an RxJava Function. It falls back to
 * a new empty instance when data is absent or of another type. A failed result throws ApiException
 * with the code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

internal object RelationInfoMapper : Function<HttpResult<RelationInfo>, RelationInfo?> {
    override fun apply(t: HttpResult<RelationInfo>): RelationInfo? {
        if (t.isSuccessful) {
            // Holding the data as Any? makes the as? below a genuine runtime check, so wrongly
            // typed data is not returned.
            val network: Any? = t.data
            // Without data of the expected type, fall back to an instance built through the no-arg constructor
            return network as? RelationInfo ?: runCatching {
                // setting isAccessible permits a private no-arg constructor. Any reflection
                // exception ends as a null return, not a thrown error.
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

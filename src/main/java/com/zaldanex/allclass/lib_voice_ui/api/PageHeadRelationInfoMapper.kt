/*
 * Unwraps a paged HttpResult holding RelationInfoUserInfo entries for an RxJava map. Null or
 * non-PageHead data is replaced by an empty PageHead built through reflection. An unsuccessful
 * result throws ApiException with ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo
import io.reactivex.functions.Function

internal object PageHeadRelationInfoMapper :
    Function<HttpResult<PageHead<RelationInfoUserInfo>>,
        PageHead<RelationInfoUserInfo>?> {
    /**
     * Both casts to PageHead<RelationInfoUserInfo> are unchecked. Erasure means only the PageHead
     * class is verified at runtime, never the element type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: HttpResult<PageHead<RelationInfoUserInfo>>): PageHead<RelationInfoUserInfo>? {
        if (t.isSuccessful) {
            // The data is held as Any? so that as? tests the runtime class. Any PageHead passes,
            // whatever its type argument.
            val network: Any? = t.data
            // Without data of the expected type, fall back to an instance built through the no-arg constructor
            return network as? PageHead<RelationInfoUserInfo> ?: runCatching {
                // The raw PageHead class supplies the no-arg constructor. Its result is cast to
                // the typed form, and a missing constructor or thrown error gives null.
                PageHead::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance() as PageHead<RelationInfoUserInfo>
                }
            }.getOrNull()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

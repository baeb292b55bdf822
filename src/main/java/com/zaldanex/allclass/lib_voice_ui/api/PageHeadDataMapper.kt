/*
 * Unwraps a paged RelationInfoUserInfo HttpResult: a failure throws ApiException with ret_code and
 * ret_msg, and a success returns data or, when data is absent, a PageHead built by reflection.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo
import io.reactivex.functions.Function

internal object PageHeadDataMapper : Function<HttpResult<PageHead<RelationInfoUserInfo>>, PageHead<RelationInfoUserInfo>?> {
    /**
     * The as? casts below check only the PageHead class, because generics are erased, so the
     * element type inside is not verified.
     */
    override fun apply(result: HttpResult<PageHead<RelationInfoUserInfo>>): PageHead<RelationInfoUserInfo>? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing or mistyped data falls back to a no-arg instance, or null if none can be built.
        return (result.data as? PageHead<RelationInfoUserInfo>) ?: runCatching { PageHead::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as? PageHead<RelationInfoUserInfo> }.getOrNull()
    }
}

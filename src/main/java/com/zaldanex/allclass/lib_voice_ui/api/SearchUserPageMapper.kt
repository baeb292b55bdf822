/*
 * Unwraps a paged search result, an HttpResult wrapping a PageHead of SearchUserInfo, and throws
 * ApiException from ret_code and ret_msg when the result is not successful.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.SearchUserInfo
import io.reactivex.functions.Function

internal object SearchUserPageMapper : Function<HttpResult<PageHead<SearchUserInfo>>, PageHead<SearchUserInfo>?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(result: HttpResult<PageHead<SearchUserInfo>>): PageHead<SearchUserInfo>? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        // Because generics are erased, the check sees only the raw PageHead type, so the item type
        // is not verified here.
        if (result.data is PageHead<*>) return result.data as PageHead<SearchUserInfo>
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            PageHead::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                // A PageHead built this way holds whatever its constructor sets, and is cast to
                // the typed form.
                it.newInstance() as PageHead<SearchUserInfo>
            }
        }.getOrNull()
    }
}

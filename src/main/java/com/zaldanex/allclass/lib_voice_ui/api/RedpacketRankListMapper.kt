/*
 * Unwraps an HttpResult holding a list of RedpacketRankUser. Failure throws ApiException from
 * ret_code and ret_msg, while a missing list is replaced by an empty one.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketRankUser
import io.reactivex.functions.Function

internal object RedpacketRankListMapper : Function<HttpResult<List<RedpacketRankUser>>, List<RedpacketRankUser>?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(result: HttpResult<List<RedpacketRankUser>>): List<RedpacketRankUser>? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        // Only the list type is checked; the unchecked cast does not inspect the elements.
        if (result.data is List<*>) return result.data as List<RedpacketRankUser>
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            // ArrayList has a public no-arg constructor, so this fallback yields an empty mutable
            // list.
            ArrayList::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance() as List<RedpacketRankUser>
            }
        }.getOrNull()
    }
}

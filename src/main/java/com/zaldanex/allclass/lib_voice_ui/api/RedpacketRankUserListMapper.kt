package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketRankUser
import io.reactivex.functions.Function

/**
 * Unwraps a list of RedpacketRankUser.
 */
internal object RedpacketRankUserListMapper : Function<HttpResult<List<RedpacketRankUser>>, List<RedpacketRankUser>?> {
    override fun apply(result: HttpResult<List<RedpacketRankUser>>): List<RedpacketRankUser>? {
        // A failure throws first; on success an empty list is returned as is, since only null or
        // non-list data is replaced.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing or mistyped data falls back to a no-arg instance, or null if none can be built.
        return (result.data as? List<RedpacketRankUser>) ?: runCatching { ArrayList::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as? List<RedpacketRankUser> }.getOrNull()
    }
}

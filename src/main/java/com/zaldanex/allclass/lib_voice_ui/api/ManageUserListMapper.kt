package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserList
import io.reactivex.functions.Function

/**
 * Unwraps a ManageUserList response.
 */
internal object ManageUserListMapper : Function<HttpResult<ManageUserList>, ManageUserList?> {
    override fun apply(result: HttpResult<ManageUserList>): ManageUserList? {
        // The ApiException thrown here reaches an RxJava map stage's subscriber as onError, and
        // data is never read.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing or mistyped data falls back to a no-arg instance, or null if none can be built.
        return (result.data as? ManageUserList) ?: runCatching { ManageUserList::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    }
}

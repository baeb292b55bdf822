/*
 * Unwraps a UserCardInfo response into its card data. An unsuccessful result becomes an
 * ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<UserCardInfo> into UserCardInfo.
 */
object UnwrapUserCardInfo : Function<HttpResult<UserCardInfo>, UserCardInfo> {
    override fun apply(t: HttpResult<UserCardInfo>): UserCardInfo? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // Null data yields a default UserCardInfo made through its no-arg constructor. If no such
        // constructor exists or it throws, the catch returns null.
        return (t.data as? UserCardInfo) ?: try {
            (UserCardInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
        } catch (e: Throwable) { null }
    }
}

/*
 * Unwraps an AvatarUserList response for an RxJava map step. A successful result yields its
 * payload, or a reflectively built instance when the payload is absent or of another type. A
 * failed result throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserList
import io.reactivex.functions.Function

object AvatarUserListExtractor : Function<HttpResult<AvatarUserList>, AvatarUserList> {

    override fun apply(t: HttpResult<AvatarUserList>): AvatarUserList? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            if (data is AvatarUserList) {
                return data
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                // getDeclaredConstructor() with no arguments looks up a zero-parameter
                // constructor. If none exists, or construction throws, the catch turns that into a
                // null result.
                with(AvatarUserList::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

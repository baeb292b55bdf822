/*
 * Unwraps a response holding a list of AvatarGiftInfo. Success returns the list, or a new empty
 * ArrayList when the payload is null or not a List. Failure throws ApiException with the server
 * code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarGiftInfo
import io.reactivex.functions.Function

object AvatarGiftListExtractor : Function<HttpResult<List<AvatarGiftInfo>>, List<AvatarGiftInfo>> {

    override fun apply(t: HttpResult<List<AvatarGiftInfo>>): List<AvatarGiftInfo>? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            // Only the outer List type is tested. The cast below is unchecked, so elements pass
            // through without any check that they are AvatarGiftInfo.
            if (data is List<*>) {
                return data as List<AvatarGiftInfo>
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                with(ArrayList::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            } as List<AvatarGiftInfo>?

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

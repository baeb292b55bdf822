/*
 * Unwraps RoomSetupInfo from an HttpResult for RxJava, throwing ApiException with the returned
 * code and message when the call fails.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSetupInfo
import io.reactivex.functions.Function

object RoomSetupInfoMapper : Function<HttpResult<RoomSetupInfo>, RoomSetupInfo?> {
    override fun apply(t: HttpResult<RoomSetupInfo>): RoomSetupInfo? {
        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        // Missing data is replaced by an instance from the no-arg constructor; if reflection
        // throws, the result is null.
        return t.data ?: kotlin.runCatching {
            val declaredConstructor = RoomSetupInfo::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            declaredConstructor.newInstance()
        }.getOrNull()
    }
}

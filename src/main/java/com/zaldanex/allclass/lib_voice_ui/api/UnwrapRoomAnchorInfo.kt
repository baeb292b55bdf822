/*
 * Unwraps a RoomAnchorInfo response into the object, throwing ApiException when the result is not
 * successful.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<RoomAnchorInfo> into RoomAnchorInfo.
 */
object UnwrapRoomAnchorInfo : Function<HttpResult<RoomAnchorInfo>, RoomAnchorInfo> {
    override fun apply(t: HttpResult<RoomAnchorInfo>): RoomAnchorInfo? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // If data is absent or not a RoomAnchorInfo, the no-arg constructor builds a default
        // instance. When the class has no such constructor, getDeclaredConstructor throws and null
        // is returned.
        return (t.data as? RoomAnchorInfo) ?: try {
            (RoomAnchorInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
        } catch (e: Throwable) { null }
    }
}

/*
 * Mapping function for RoomAnchorInfo responses. A successful response returns its payload when it
 * has the right type, otherwise a new RoomAnchorInfo built reflectively, or null if that fails. An
 * unsuccessful response throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import io.reactivex.functions.Function

object RoomAnchorInfoExtractor : Function<HttpResult<RoomAnchorInfo>, RoomAnchorInfo> {

    override fun apply(t: HttpResult<RoomAnchorInfo>): RoomAnchorInfo? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            // A null payload fails this type check, so a success without data still returns a
            // constructed default instead of null.
            if (data is RoomAnchorInfo) {
                return data
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                with(RoomAnchorInfo::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

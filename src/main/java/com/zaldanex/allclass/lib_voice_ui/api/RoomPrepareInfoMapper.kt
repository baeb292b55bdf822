package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import io.reactivex.functions.Function

/**
 * Unwraps a RoomPrepareInfo response; callers must handle a null result.
 */
internal object RoomPrepareInfoMapper : Function<HttpResult<RoomPrepareInfo>, RoomPrepareInfo?> {
    override fun apply(result: HttpResult<RoomPrepareInfo>): RoomPrepareInfo? {
        // Success is checked first, so a failed response never returns data.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing or mistyped data falls back to a no-arg instance, or null if none can be built.
        return (result.data as? RoomPrepareInfo) ?: runCatching { RoomPrepareInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    }
}

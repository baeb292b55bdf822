/*
 * Turns an HttpResult of RoomGiftTab entries into the bare list, throwing ApiException built from
 * ret_code and ret_msg when the result is not successful.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftTab
import io.reactivex.functions.Function

internal object RoomGiftTabListMapper : Function<HttpResult<List<RoomGiftTab>>, List<RoomGiftTab>?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(result: HttpResult<List<RoomGiftTab>>): List<RoomGiftTab>? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        // Null data fails this check; a non-null list is returned without checking its elements.
        if (result.data is List<*>) return result.data as List<RoomGiftTab>
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            // The fallback is a new empty ArrayList, so a missing payload reads as no tabs.
            ArrayList::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance() as List<RoomGiftTab>
            }
        }.getOrNull()
    }
}

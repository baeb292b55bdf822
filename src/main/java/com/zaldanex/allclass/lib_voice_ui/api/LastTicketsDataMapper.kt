/*
 * Converts a server HttpResult carrying LastTicketsData into the bare payload. A failed result
 * throws ApiException built from ret_code and ret_msg. A typed payload is returned as is;
 * otherwise the result is a reflectively built instance or null.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.LastTicketsData
import io.reactivex.functions.Function

internal object LastTicketsDataMapper : Function<HttpResult<LastTicketsData>, LastTicketsData?> {
    override fun apply(result: HttpResult<LastTicketsData>): LastTicketsData? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        // A null data fails this type check and falls through to the fallback below.
        if (result.data is LastTicketsData) return result.data as LastTicketsData
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            LastTicketsData::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

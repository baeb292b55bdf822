/*
 * Maps an HttpResult of RecordEndInfo to its payload, throwing ApiException when the result is not
 * successful. Callers otherwise get the data, a default instance, or null.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RecordEndInfo
import io.reactivex.functions.Function

internal object RecordEndInfoMapper : Function<HttpResult<RecordEndInfo>, RecordEndInfo?> {
    override fun apply(result: HttpResult<RecordEndInfo>): RecordEndInfo? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        // Null data fails this check, so a response with no payload still yields a fresh
        // RecordEndInfo when its no-arg constructor can be used.
        if (result.data is RecordEndInfo) return result.data as RecordEndInfo
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            RecordEndInfo::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

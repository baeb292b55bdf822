package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Same contract as ObjectDataMapper and ObjectDataFallbackMapper.
 */
internal object ObjectDataDefaultMapper : Function<HttpResult<Any>, Any?> {
    override fun apply(result: HttpResult<Any>): Any? {
        // A failure throws with ret_code before data is read.
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg ?: "")
        // Missing data falls back to a no-arg instance, or null if none can be built.
        return result.data ?: runCatching { Any::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    }
}

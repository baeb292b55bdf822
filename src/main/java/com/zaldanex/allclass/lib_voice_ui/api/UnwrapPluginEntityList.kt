/*
 * Unwraps a plugin-list response into the list itself. An unsuccessful response throws
 * ApiException with the server code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<List<PluginEntity>> into List<PluginEntity>.
 */
object UnwrapPluginEntityList : Function<HttpResult<List<PluginEntity>>, List<PluginEntity>> {
    override fun apply(t: HttpResult<List<PluginEntity>>): List<PluginEntity>? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // Element types are erased, so the cast only verifies that data is a List. If it is not, a
        // fresh empty ArrayList is made reflectively, with null if that throws.
        return (t.data as? List<PluginEntity>) ?: try {
            @Suppress("UNCHECKED_CAST")
            (ArrayList::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as List<PluginEntity>)
        } catch (e: Throwable) { null }
    }
}

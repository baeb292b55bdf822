/*
 * Unwraps a response holding a list of MixBlockData. Success returns the list as is, or a new
 * empty ArrayList when the payload is null or not a List. Failure throws ApiException built from
 * ret_code and ret_msg.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import io.reactivex.functions.Function

object MixBlockListExtractor : Function<HttpResult<List<MixBlockData>>, List<MixBlockData>> {

    override fun apply(t: HttpResult<List<MixBlockData>>): List<MixBlockData>? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            // Only List itself is checked. The unchecked cast lets elements of another type
            // through until something reads them.
            if (data is List<*>) {
                return data as List<MixBlockData>
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                with(ArrayList::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            } as List<MixBlockData>?

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

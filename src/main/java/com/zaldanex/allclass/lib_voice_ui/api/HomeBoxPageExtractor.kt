/*
 * Turns a HomeBoxPageBean response into its payload. A null or mistyped payload on success is
 * replaced by a new instance made through the no-arg constructor. A failed response raises
 * ApiException instead of returning.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.HomeBoxPageBean
import io.reactivex.functions.Function

object HomeBoxPageExtractor : Function<HttpResult<HomeBoxPageBean>, HomeBoxPageBean> {

    override fun apply(t: HttpResult<HomeBoxPageBean>): HomeBoxPageBean? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            if (data is HomeBoxPageBean) {
                return data
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                // Setting isAccessible to true lets a non-public no-arg constructor be used as
                // well.
                with(HomeBoxPageBean::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        // A failed result is never returned. Its code and message go into ApiException, with a
        // null message sent as an empty string.
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

/*
 * Extracts a LotteryResult from a response. It returns the payload when the call succeeded and the
 * data has the right type, otherwise a freshly constructed LotteryResult or null. An unsuccessful
 * call throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryResult
import io.reactivex.functions.Function

object LotteryResultExtractor : Function<HttpResult<LotteryResult>, LotteryResult> {

    override fun apply(t: HttpResult<LotteryResult>): LotteryResult? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            if (data is LotteryResult) {
                return data
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                // The reflective fallback depends on LotteryResult having a zero-argument
                // constructor. Without one, the lookup throws and the result is null.
                with(LotteryResult::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

/*
 * Unwraps an HttpResult into its LuckDrawList payload. An unsuccessful result becomes an
 * ApiException carrying ret_code and ret_msg, with a null message turned into an empty string.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList
import io.reactivex.functions.Function

internal object LuckDrawListMapper : Function<HttpResult<LuckDrawList>, LuckDrawList?> {
    override fun apply(result: HttpResult<LuckDrawList>): LuckDrawList? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        if (result.data is LuckDrawList) return result.data as LuckDrawList
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            LuckDrawList::class.java.getDeclaredConstructor()?.let {
                // Lets a private no-arg constructor be used; with no no-arg constructor the lookup
                // throws and runCatching yields null.
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

/*
 * Unwraps a ChangeBindData reply and throws ApiException with the server code and message when it
 * failed.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.ChangeBindData
import io.reactivex.functions.Function

internal object ChangeBindMapper : Function<HttpResult<ChangeBindData>, ChangeBindData?> {
    @Throws(ApiException::class)
    override fun apply(baseResult: HttpResult<ChangeBindData>): ChangeBindData? {
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        val data: Any? = baseResult.data
        // A null payload is replaced by a blank ChangeBindData from its no-arg constructor, made
        // accessible first so a private one works too.
        return if (data is ChangeBindData) data else createChangeBindData()
    }

    /**
     * Returns null instead of throwing when that constructor is missing or fails.
     */
    private fun createChangeBindData(): ChangeBindData? {
        return runCatching {
            ChangeBindData::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }.getOrNull()
    }
}

/*
 * Unwraps an account-safety HTTP response for an RxJava chain: a failed result becomes an
 * ApiException, and a successful one yields its AccountSafetyInfo payload or a placeholder.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.AccountSafetyInfo
import io.reactivex.functions.Function

/**
 * 账户安全 对象映射
 */
object AccountSafetyMapper : Function<HttpResult<AccountSafetyInfo>, AccountSafetyInfo?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<AccountSafetyInfo>): AccountSafetyInfo? {
        if (!httpResult.isSuccessful) {
            // Because this is thrown inside apply, a map operator delivers it downstream as
            // onError; a null ret_msg becomes an empty message.
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? AccountSafetyInfo) ?: kotlin.runCatching {
            AccountSafetyInfo::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance()
        }.getOrNull()
    }
}

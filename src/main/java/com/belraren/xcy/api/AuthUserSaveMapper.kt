/*
 * Converts a user reply into an AuthUserEntity and records it in AuthSession. When the reply
 * succeeds, the user is logged in and then checked. A user that fails the check marks the reply
 * failed, and failures surface as ApiException.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import io.reactivex.functions.Function

internal object AuthUserSaveMapper : Function<HttpResult<AuthUserEntity?>, AuthUserEntity?> {
    @Throws(ApiException::class)
    override fun apply(baseResult: HttpResult<AuthUserEntity?>): AuthUserEntity? {
        if (baseResult.isSuccessful) {
            // Login precedes the validity check, so a user rejected a moment later is still logged
            // in.
            baseResult.data?.let { AuthSession.login(it) }
            // an unaccepted user turns the result into a failure
            if (!AuthSession.hasValidSession(baseResult.data)) {
                baseResult.ret_code = -101
            }
        }
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        val data: Any? = baseResult.data
        // When data is null, a blank entity made through reflection is returned instead, or null
        // if making it throws.
        return if (data is AuthUserEntity) data else createAuthUserEntity()
    }

    private fun createAuthUserEntity(): AuthUserEntity? {
        return runCatching {
            AuthUserEntity::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }.getOrNull()
    }
}

/*
 * Extracts RelationInfo from a response. On success it gives the payload when it is a
 * RelationInfo, otherwise a new instance from the no-arg constructor, or null if that fails. On
 * failure it throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import io.reactivex.functions.Function

object RelationInfoExtractor : Function<HttpResult<RelationInfo>, RelationInfo> {

    override fun apply(t: HttpResult<RelationInfo>): RelationInfo? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            if (data is RelationInfo) {
                return data
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                // isAccessible lets a private constructor be called. Any error from the lookup or
                // the call is caught and turned into null.
                with(RelationInfo::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

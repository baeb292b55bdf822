/*
 * Mapping function for ManageUserList responses. A successful response gives the payload if it is
 * a ManageUserList, else a new instance from the no-arg constructor, or null if building one
 * fails. Any other response throws ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserList
import io.reactivex.functions.Function

object ManageUserListExtractor : Function<HttpResult<ManageUserList>, ManageUserList> {

    override fun apply(t: HttpResult<ManageUserList>): ManageUserList? {
        if (t.isSuccessful) {
            val data: Any? = t.data
            // The is check also filters out null, so both a missing payload and a payload of
            // another type reach the fallback.
            if (data is ManageUserList) {
                return data
            }
            // Missing or mistyped payload: fall back to a fresh instance, or null if that fails
            return try {
                with(ManageUserList::class.java) {
                    getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                }
            } catch (ee: Throwable) {
                null
            }

        }
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
}

/*
 * Maps an HttpResult of GuardUserList to the list object for an RxJava chain. A successful
 * response returns null only if reflection fails. An unsuccessful one throws ApiException with the
 * server code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.GuardUserList
import io.reactivex.functions.Function

internal object GuardUserListMapper :
    Function<HttpResult<GuardUserList>, GuardUserList?> {
    override fun apply(t: HttpResult<GuardUserList>): GuardUserList? {
        if (t.isSuccessful) {
            // The value is widened to Any? so that the safe cast checks the real runtime type.
            // Because of generic erasure, data may hold another type, and it then takes the
            // fallback path.
            val network: Any? = t.data
            // Without data of the expected type, fall back to an instance built through the no-arg constructor
            return network as? GuardUserList ?: runCatching {
                // getDeclaredConstructor throws if GuardUserList has no no-arg constructor.
                // runCatching catches that, and getOrNull yields null. isAccessible lets a private
                // constructor be used.
                GuardUserList::class.java.getDeclaredConstructor()?.let {
                    it.isAccessible = true
                    it.newInstance()
                }
            }.getOrNull()
        } else {
            throw ApiException(t.ret_code, t.ret_msg.orEmpty())
        }
    }
}

/*
 * Converts an HttpResult carrying a DailyTaskEntity into the entity itself, for use as an RxJava
 * mapping step.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskEntity
import io.reactivex.functions.Function

object DailyTaskMapper : Function<HttpResult<DailyTaskEntity>, DailyTaskEntity?> {


    override fun apply(t: HttpResult<DailyTaskEntity>): DailyTaskEntity? {
        // A failed result becomes an ApiException, and a null ret_msg becomes an empty message.
        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        // A null payload is replaced by an instance built through the no-arg constructor; if
        // reflection fails, null is returned.
        return t.data ?: kotlin.runCatching {
            val declaredConstructor = DailyTaskEntity::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            declaredConstructor.newInstance()
        }.getOrNull()
    }
}

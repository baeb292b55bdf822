/*
 * Unwraps a TaskAwardEntity response for an RxJava map, rethrowing failures as ApiException.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAwardEntity
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<TaskAwardEntity> into TaskAwardEntity.
 */
object UnwrapTaskAwardEntity : Function<HttpResult<TaskAwardEntity>, TaskAwardEntity> {
    override fun apply(t: HttpResult<TaskAwardEntity>): TaskAwardEntity? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // Missing or mistyped data is replaced by a TaskAwardEntity from its no-arg constructor,
        // made accessible first so a non-public one works. Any throwable during that leads to a
        // null result.
        return (t.data as? TaskAwardEntity) ?: try {
            (TaskAwardEntity::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
        } catch (e: Throwable) { null }
    }
}

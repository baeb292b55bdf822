/*
 * Maps a FollowStatus HttpResult to its payload for RxJava, throwing ApiException when the result
 * is unsuccessful.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.FollowStatus
import io.reactivex.functions.Function

/**
 * @desc FollowStatusResultFunc：关注状态接口转换函数，数据缺失时反射创建默认实例。
 */
internal object FollowStatusResultFunc : Function<HttpResult<FollowStatus>, FollowStatus?> {
    override fun apply(result: HttpResult<FollowStatus>): FollowStatus? {
        if (!result.isSuccessful) {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        // Because data is already typed as FollowStatus, this check fails only for null data.
        if (result.data is FollowStatus) {
            return result.data as FollowStatus
        }
        return runCatching {
            // isAccessible lets a private no-arg constructor be used, and any reflection failure
            // yields null.
            FollowStatus::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

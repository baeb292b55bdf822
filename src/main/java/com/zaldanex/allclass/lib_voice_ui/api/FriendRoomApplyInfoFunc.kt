/*
 * Converts a FriendRoomApplyInfo HttpResult into its data for an RxJava chain, so callers get the
 * payload, a default-constructed instance, or an ApiException error.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.FriendRoomApplyInfo
import io.reactivex.functions.Function

/**
 * @desc FriendRoomApplyInfoFunc：房间申请信息接口转换函数，数据缺失时反射创建默认实例。
 */
internal object FriendRoomApplyInfoFunc : Function<HttpResult<FriendRoomApplyInfo>, FriendRoomApplyInfo?> {
    override fun apply(result: HttpResult<FriendRoomApplyInfo>): FriendRoomApplyInfo? {
        if (!result.isSuccessful) {
            // ret_code and ret_msg carry the response's failure into the exception, and a null
            // message becomes empty.
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        if (result.data is FriendRoomApplyInfo) {
            return result.data as FriendRoomApplyInfo
        }
        return runCatching {
            FriendRoomApplyInfo::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

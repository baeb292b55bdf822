/*
 * Unwraps a RoomBagUseResult HttpResult for RxJava: failure throws ApiException, present data is
 * returned, and missing data gets a reflectively built default.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomBagUseResult
import io.reactivex.functions.Function

/**
 * @desc RoomBagUseResultFunc：房间背包使用接口转换函数，数据缺失时反射创建默认实例。
 */
internal object RoomBagUseResultFunc : Function<HttpResult<RoomBagUseResult>, RoomBagUseResult?> {
    override fun apply(result: HttpResult<RoomBagUseResult>): RoomBagUseResult? {
        if (!result.isSuccessful) {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
        // Because data is typed as RoomBagUseResult, this check only screens out null.
        if (result.data is RoomBagUseResult) {
            return result.data as RoomBagUseResult
        }
        return runCatching {
            // runCatching catches construction errors and turns them into a null return.
            RoomBagUseResult::class.java.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
        }.getOrNull()
    }
}

/*
 * Maps an HttpResult of RoomIncomeInfo to its payload. Unsuccessful results throw ApiException
 * with ret_code and ret_msg; successful ones return the data or a default-built instance.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomIncomeInfo
import io.reactivex.functions.Function

internal object RoomIncomeInfoMapper : Function<HttpResult<RoomIncomeInfo>, RoomIncomeInfo?> {
    override fun apply(result: HttpResult<RoomIncomeInfo>): RoomIncomeInfo? {
        if (!result.isSuccessful) throw ApiException(result.ret_code, result.ret_msg.orEmpty())
        if (result.data is RoomIncomeInfo) return result.data as RoomIncomeInfo
        // Without a payload, build an instance through the no-arg constructor; null if that fails
        return runCatching {
            // The lookup throws when RoomIncomeInfo has no no-arg constructor, and newInstance
            // throws if construction fails; runCatching turns both into null.
            RoomIncomeInfo::class.java.getDeclaredConstructor()?.let {
                it.isAccessible = true
                it.newInstance()
            }
        }.getOrNull()
    }
}

/*
 * Unwraps a recharge-detail response into RechargeDetailInfo, throwing ApiException when the
 * result is unsuccessful and building a fresh instance when the payload is missing.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.RechargeDetailInfo
import io.reactivex.functions.Function

/**
 * 明细对象映射
 */
object RechargeDetailMapper : Function<HttpResult<RechargeDetailInfo>, RechargeDetailInfo?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<RechargeDetailInfo>): RechargeDetailInfo? {
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? RechargeDetailInfo) ?: kotlin.runCatching {
            // RechargeDetailInfo takes no type arguments, so the cast above fully checks the
            // runtime type; if this constructor call fails, apply returns null.
            RechargeDetailInfo::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance()
        }.getOrNull()
    }
}

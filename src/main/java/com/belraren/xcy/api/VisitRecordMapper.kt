/*
 * Unwraps a visit-record response into VisitRecordInfo, throwing ApiException when unsuccessful
 * and building a fresh VisitRecordInfo when the payload is absent.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.VisitRecordInfo
import io.reactivex.functions.Function

/**
 * 访问记录对象映射
 */
object VisitRecordMapper : Function<HttpResult<VisitRecordInfo>, VisitRecordInfo?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<VisitRecordInfo>): VisitRecordInfo? {
        // This check runs first, so nothing is read from a failed response.
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? VisitRecordInfo) ?: kotlin.runCatching {
            // runCatching covers a missing or throwing no-arg constructor, and in that case apply
            // returns null rather than throwing.
            VisitRecordInfo::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance()
        }.getOrNull()
    }
}

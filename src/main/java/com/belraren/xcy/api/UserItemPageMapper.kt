/*
 * Unwraps a paged user-item response into PageHead<UserItemInfoBean>, converting an unsuccessful
 * result into ApiException and a missing payload into a fresh PageHead.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.functions.Function

/**
 * UserItemInfoBean分页对象映射
 */
object UserItemPageMapper : Function<HttpResult<PageHead<UserItemInfoBean>>, PageHead<UserItemInfoBean>?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<PageHead<UserItemInfoBean>>): PageHead<UserItemInfoBean>? {
        if (!httpResult.isSuccessful) {
            // ret_code and ret_msg travel inside the exception to the RxJava error path, and a
            // null ret_msg becomes an empty string.
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? PageHead<UserItemInfoBean>) ?: kotlin.runCatching {
            // Only the PageHead class is checked and constructed, because the element type is
            // erased; failures give null.
            PageHead::class.java.getDeclaredConstructor().apply {
                isAccessible = true
            }.newInstance() as PageHead<UserItemInfoBean>
        }.getOrNull()
    }
}

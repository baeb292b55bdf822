/*
 * Extracts the PageHead of UserItemInfoBean from a response in an RxJava map step. An unsuccessful
 * result throws ApiException, using ret_code and ret_msg, with an empty message in place of null.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.functions.Function

internal object UserItemPageBackupMapper :
    Function<HttpResult<PageHead<UserItemInfoBean>>, PageHead<UserItemInfoBean>?> {

    @Throws(ApiException::class)
    override fun apply(result: HttpResult<PageHead<UserItemInfoBean>>): PageHead<UserItemInfoBean>? {
        if (result.isSuccessful) {
            // Falls back to a fresh instance when the payload is missing or of another type
            return (result.data as Any?) as? PageHead<UserItemInfoBean> ?: try {
                val ctor = PageHead::class.java.getDeclaredConstructor()
                ctor.isAccessible = true
                ctor.newInstance() as PageHead<UserItemInfoBean>
            } catch (t: Throwable) {
                null
            }
        } else {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
    }
}

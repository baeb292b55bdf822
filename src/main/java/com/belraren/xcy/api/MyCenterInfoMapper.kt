/*
 * Acts as an RxJava map step that unwraps an HttpResult into its MyCenterInfoBean. A failed result
 * becomes an ApiException carrying ret_code and ret_msg, so the stream ends with an error instead
 * of a value.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.MyCenterInfoBean
import io.reactivex.functions.Function

internal object MyCenterInfoMapper : Function<HttpResult<MyCenterInfoBean>, MyCenterInfoBean?> {

    @Throws(ApiException::class)
    override fun apply(result: HttpResult<MyCenterInfoBean>): MyCenterInfoBean? {
        if (result.isSuccessful) {
            // Falls back to a fresh instance when the payload is missing or of another type
            return (result.data as Any?) as? MyCenterInfoBean ?: try {
                val ctor = MyCenterInfoBean::class.java.getDeclaredConstructor()
                // Allows a non-public no-argument constructor to be called; a missing constructor
                // or one that throws ends in the catch, returning null.
                ctor.isAccessible = true
                ctor.newInstance()
            } catch (t: Throwable) {
                null
            }
        } else {
            throw ApiException(result.ret_code, result.ret_msg ?: "")
        }
    }
}

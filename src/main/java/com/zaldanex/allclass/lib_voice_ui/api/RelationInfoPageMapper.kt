/*
 * Unwraps a paged response of RelationInfoUserInfo for an RxJava chain, throwing ApiException on
 * failure and falling back to an empty page when data is null.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo
import io.reactivex.functions.Function

object RelationInfoPageMapper: Function<HttpResult<PageHead<RelationInfoUserInfo>>, PageHead<RelationInfoUserInfo>> {
    override fun apply(t: HttpResult<PageHead<RelationInfoUserInfo>>): PageHead<RelationInfoUserInfo>? {
        if (!t.isSuccessful){
            throw ApiException(t.ret_code,t.ret_msg?:"")
        }
        if (t.data != null)
            return t.data
        // The fallback PageHead comes from its no-arg constructor made accessible; if that throws,
        // runCatching yields null.
        return kotlin.runCatching {
            val declaredConstructor = PageHead::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            // This cast is unchecked since the generic argument is erased.
            declaredConstructor.newInstance() as PageHead<RelationInfoUserInfo>
        }.getOrNull()
    }

}

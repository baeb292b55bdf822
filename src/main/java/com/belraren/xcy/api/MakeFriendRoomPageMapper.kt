/*
 * Unwraps a paged make-friend room response into PageHead<MakeFriendRoomBean>, throwing
 * ApiException on failure and substituting a fresh PageHead when no payload arrives.
 */
package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.MakeFriendRoomBean
import io.reactivex.functions.Function

/**
 * 交友房间列表对象映射
 */
object MakeFriendRoomPageMapper : Function<HttpResult<PageHead<MakeFriendRoomBean>>, PageHead<MakeFriendRoomBean>?> {

    @Throws(ApiException::class)
    override fun apply(httpResult: HttpResult<PageHead<MakeFriendRoomBean>>): PageHead<MakeFriendRoomBean>? {
        if (!httpResult.isSuccessful) {
            throw ApiException(httpResult.ret_code, httpResult.ret_msg ?: "")
        }
        // Missing data or data of another runtime type falls back to a fresh instance
        return (httpResult.data as Any? as? PageHead<MakeFriendRoomBean>) ?: kotlin.runCatching {
            // The type argument is erased, so the cast above accepts any PageHead whatever its
            // element type.
            PageHead::class.java.getDeclaredConstructor().apply {
                // This lets a non-public constructor be invoked, and any failure still ends in
                // null through getOrNull.
                isAccessible = true
            }.newInstance() as PageHead<MakeFriendRoomBean>
        }.getOrNull()
    }
}

/*
 * Turns an HttpResult of RoomGiftList into the gift list for RxJava mapping, throwing ApiException
 * when the result is unsuccessful.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftList
import io.reactivex.functions.Function

object RoomGiftListMapper : Function<HttpResult<RoomGiftList>, RoomGiftList?> {


    override fun apply(t: HttpResult<RoomGiftList>): RoomGiftList? {
        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        // Null data is replaced by a reflectively constructed empty RoomGiftList, or null if
        // construction throws.
        return t.data ?: kotlin.runCatching {
            val declaredConstructor = RoomGiftList::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            declaredConstructor.newInstance()
        }.getOrNull()
    }
}

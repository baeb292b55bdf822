/*
 * Extracts the RoomGiftSendResult from an HttpResult in an RxJava chain, converting an
 * unsuccessful result into an ApiException carrying its code and message.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult
import io.reactivex.functions.Function

object RoomGiftSendResultMapper : Function<HttpResult<RoomGiftSendResult>, RoomGiftSendResult?> {


    override fun apply(t: HttpResult<RoomGiftSendResult>): RoomGiftSendResult? {
        if(!t.isSuccessful) throw ApiException(t.ret_code,t.ret_msg?:"")
        // When data is null, a default instance is made through the accessible no-arg constructor;
        // failure returns null.
        return t.data ?: kotlin.runCatching {
            val declaredConstructor = RoomGiftSendResult::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            declaredConstructor.newInstance()
        }.getOrNull()
    }
}

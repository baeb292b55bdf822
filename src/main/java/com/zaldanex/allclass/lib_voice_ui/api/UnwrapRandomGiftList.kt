package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.RandomGiftList
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<List<RandomGiftList>> into List<RandomGiftList>.
 */
object UnwrapRandomGiftList : Function<HttpResult<List<RandomGiftList>>, List<RandomGiftList>> {
    /**
     * Used as an RxJava map step; a failed result ends the stream with an error.
     */
    override fun apply(t: HttpResult<List<RandomGiftList>>): List<RandomGiftList>? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // Falls back to a reflectively created instance (null on failure) when data is missing or of another type
        return (t.data as? List<RandomGiftList>) ?: try {
            // Element types are erased at runtime, so this cast is unchecked.
            @Suppress("UNCHECKED_CAST")
            (ArrayList::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as List<RandomGiftList>)
        } catch (e: Throwable) { null }
    }
}

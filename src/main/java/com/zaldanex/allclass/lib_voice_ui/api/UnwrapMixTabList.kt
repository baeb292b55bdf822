/*
 * Unwraps a tab-list response into its data for an RxJava map. A failed result throws
 * ApiException, and missing data is replaced by an empty list.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab
import io.reactivex.functions.Function

/**
 * Unwraps HttpResult<List<MixTab>> into List<MixTab>.
 */
object UnwrapMixTabList : Function<HttpResult<List<MixTab>>, List<MixTab>> {
    override fun apply(t: HttpResult<List<MixTab>>): List<MixTab>? {
        if (!t.isSuccessful) throw ApiException(t.ret_code, t.ret_msg ?: "")
        // as? only checks for a List, because element types are erased. Null data falls back to a
        // new ArrayList built through its no-arg constructor, or to null if reflection throws.
        return (t.data as? List<MixTab>) ?: try {
            @Suppress("UNCHECKED_CAST")
            (ArrayList::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as List<MixTab>)
        } catch (e: Throwable) { null }
    }
}

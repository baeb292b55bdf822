/*
 * Unwraps a paged income-record response for RxJava, turning server failure into an ApiException
 * and never returning null data when a fallback page can be built.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_voice_ui.beans.IncomeRecordEntity
import io.reactivex.functions.Function

object IncomeRecordPageMapper : Function<HttpResult<PageHead<IncomeRecordEntity>>, PageHead<IncomeRecordEntity>> {
    override fun apply(t: HttpResult<PageHead<IncomeRecordEntity>>): PageHead<IncomeRecordEntity>? {
        if (!t.isSuccessful) {
            throw ApiException(t.ret_code, t.ret_msg ?: "")
        }
        val data = t.data
        if (data != null) {
            return data
        }
        // With no data, an empty PageHead is built reflectively; any reflection failure makes the
        // method return null.
        return kotlin.runCatching {
            val constructor = PageHead::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            // The cast is unchecked because PageHead's type argument is erased at runtime.
            constructor.newInstance() as PageHead<IncomeRecordEntity>
        }.getOrNull()
    }
}

package com.belraren.xcy.api

import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.functions.Function

/**
 * Unwraps a list response; any List payload is cast unchecked, so the element types are not
 * verified here.
 */
internal object UserItemListMapper : Function<HttpResult<List<UserItemInfoBean>>, List<UserItemInfoBean>?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(ApiException::class)
    override fun apply(baseResult: HttpResult<List<UserItemInfoBean>>): List<UserItemInfoBean>? {
        if (!baseResult.isSuccessful) {
            throw ApiException(baseResult.ret_code, baseResult.ret_msg ?: "")
        }
        val data: Any? = baseResult.data
        // A null or non-list payload falls back to the empty list from createEmptyList.
        return if (data is List<*>) data as List<UserItemInfoBean> else createEmptyList()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createEmptyList(): List<UserItemInfoBean>? {
        return runCatching {
            // Any failure is caught by runCatching and turns into null.
            ArrayList<UserItemInfoBean>()
        }.getOrNull()
    }
}

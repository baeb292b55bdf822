/*
 * Unwraps an HttpResult: a non-zero ret_code throws ApiException with ret_msg, using an empty
 * string when it is null. Otherwise checkData returns the data and checkDataWithRetmsg returns the
 * message.
 */
@file:JvmName("HttpResultKt")

package com.zaldanex.allclass.lib_common.beans.base

inline fun <reified T> HttpResult<T>.checkData(emptyValue: T? = null): T? {
    val t = this
    if (t.isSuccessful.not()) {
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
    if (t.data != null && t.data is T) {
        return t.data ?: emptyValue
    }
    // On success with null data, builds a T through its no-arg constructor, even a private one,
    // and falls back to emptyValue if that fails.
    return runCatching {
        val constructors = T::class.java.getDeclaredConstructor()
        constructors?.apply {
            isAccessible = true
        }
        constructors?.newInstance()
    }.getOrNull() ?: emptyValue
}

fun <T> HttpResult<T>.checkDataWithRetmsg(): String {
    val t = this
    if (t.isSuccessful.not()) {
        throw ApiException(t.ret_code, t.ret_msg ?: "")
    }
    return t.ret_msg ?: "";
}

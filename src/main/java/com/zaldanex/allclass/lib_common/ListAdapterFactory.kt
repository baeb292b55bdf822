@file:JvmName("ListAdapterFactory")

package com.zaldanex.allclass.lib_common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * JSON列表型格式化类型
 * @receiver Moshi
 * @return JsonAdapter<List<T>>
 */
inline fun <reified T> Moshi.listAdapter(): JsonAdapter<List<T>> =
    Types.newParameterizedType(List::class.java, T::class.java).let { this.adapter<List<T>>(it) }

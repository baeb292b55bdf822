/*
 * Wraps one shared Gson instance. Both fromJson forms return null for null or empty text and for
 * any exception thrown while parsing, so callers check the result instead of catching.
 */
package com.zaldanex.allclass.lib_common.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson 读写; 解析失败返回 null.
 */
object JsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? =
        if (json.isNullOrEmpty()) null else runCatching { gson.fromJson<T>(json, type) }.getOrNull()

    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? =
        if (json.isNullOrEmpty()) null else runCatching { gson.fromJson(json, cls) }.getOrNull()
}

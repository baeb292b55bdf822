package com.zaldanex.allclass.lib_common

import com.zaldanex.allclass.lib_common.beans.ApiDataResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Json 解析工具
 */
object JsonParser {
    /**
     * Moshi 是一个现代的 JSON 库，旨在使从 JSON（一个字符串的 JavaScript 对象表示法）解析和编码为 Java 对象变得更简单。
     */
    val moshi: Moshi = Moshi.Builder().build()

    /** jsonList 转化. */
    @JvmStatic
    fun <T> fromJsonList(json: String?, clazz: Class<T>): List<T>? {
        return try {
            // The full List<T> type is built because erased generics alone do not tell Moshi the
            // element adapter.
            val type = Types.newParameterizedType(List::class.java, clazz)
            val adapter: JsonAdapter<List<T>> = moshi.adapter(type)
            // A null json makes !! throw, which is caught below, so null input returns null.
            adapter.fromJson(json!!)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Json 对象的转化
     * @param json String?
     * @param clazz Class<T>
     * @return T?
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        // Any failure, including null input or malformed JSON, returns null instead of throwing.
        return try {
            val adapter: JsonAdapter<T> = moshi.adapter(clazz)
            adapter.fromJson(json!!)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * T对象转化 JSON 字符串
     * @param data T?
     * @param clazz Class<T>
     * @return String
     */
    @JvmStatic
    fun <T> toJson2(data: T?, clazz: Class<T>): String {
        return try {
            // On any serialization failure the result is "{}".
            moshi.adapter(clazz).toJson(data)
        } catch (e: Exception) {
            "{}"
        }
    }

    /**
     * Api 网络请求返回的 Json 解析
     * @param json String?
     * @param clazz Class<T>
     * @return ApiDataResponse<T>?
     */
    @JvmStatic
    fun <T> fromJsonApiResponse(json: String?, clazz: Class<T>): ApiDataResponse<T>? {
        return try {
            // ApiDataResponse<T> is parameterized here so the payload is parsed as clazz.
            val type = Types.newParameterizedType(ApiDataResponse::class.java, clazz)
            val adapter: JsonAdapter<ApiDataResponse<T>> = moshi.adapter(type)
            adapter.fromJson(json!!)
        } catch (e: Exception) {
            null
        }
    }
}

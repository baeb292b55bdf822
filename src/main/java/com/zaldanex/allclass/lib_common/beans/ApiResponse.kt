/*
 * Base API reply whose code and message come from the ret_code and ret_msg JSON keys;
 * ApiDataResponse extends it with a data field.
 */
package com.zaldanex.allclass.lib_common.beans

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class ApiResponse {
    /**
     * 返回码
     * 0: 成功.
     */
    @Json(name = "ret_code") var code = 0

    /**
     * 返回消息
     */
    @Json(name = "ret_msg") var message: String? = null

    /**
     * 是否返回成功
     */
    val isSuccess: Boolean get() = code == 0
}

package com.zaldanex.allclass.lib_common.beans

import com.squareup.moshi.JsonClass

/**
 * 通用 API 响应, 携带数据字段.
 */
@JsonClass(generateAdapter = true)
data class ApiDataResponse<T>(val data: T?) : ApiResponse()

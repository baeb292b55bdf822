/*
 * Maps the Cache-Control and Content-Type header names to properties through Gson's
 * SerializedName.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

data class UploadHeader(
        @SerializedName("Cache-Control")
        val cacheControl : String,
        @SerializedName("Content-Type")
        val contentType : String)

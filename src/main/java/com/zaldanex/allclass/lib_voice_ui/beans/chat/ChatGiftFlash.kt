/*
 * Pairs the url key with flash_time. The URL is nullable but starts as an empty string.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.chat

import com.google.gson.annotations.SerializedName

data class ChatGiftFlash(
    @SerializedName("url")
    var webpUrl: String? = "",
    @SerializedName("flash_time")
    var flashTime: Long = 0
)

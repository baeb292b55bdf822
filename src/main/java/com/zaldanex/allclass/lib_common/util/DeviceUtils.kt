/*
 * Gives one stable id: the first call stores a random UUID with its dashes removed (32 hex digits)
 * in VoiceSettings, and later calls read that stored value back. A null context gives null.
 */
package com.zaldanex.allclass.lib_common.util

import android.content.Context
import java.util.UUID

/**
 * 设备标识: 首次调用时生成一个随机 id, 存于 PreferenceKeys.CUSTOM_DEVICE_ID_KEY, 之后一直使用它.
 */
object DeviceUtils {

    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        context ?: return null
        val saved = VoiceSettings.getString(context, PreferenceKeys.CUSTOM_DEVICE_ID_KEY, "")
        if (saved.isNotEmpty()) return saved
        val id = UUID.randomUUID().toString().replace("-", "")
        VoiceSettings.putValue(context, PreferenceKeys.CUSTOM_DEVICE_ID_KEY, id)
        return id
    }
}

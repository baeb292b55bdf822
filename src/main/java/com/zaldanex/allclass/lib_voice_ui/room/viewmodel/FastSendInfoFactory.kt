/*
 * Provides a single shared function object that builds a new FastSendInfo, for use as a lazy
 * property initializer.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_voice_ui.beans.FastSendInfo

internal class FastSendInfoFactory private constructor() : () -> FastSendInfo {
    override fun invoke(): FastSendInfo {
        return FastSendInfo()
    }
    companion object {
        val instance = FastSendInfoFactory()
    }
}

package com.zaldanex.allclass.lib_voice_ui.room.component.view.deprecated

import android.net.Uri

/**
 * Told by HeartFlowAnimView when the match animation has played and when the share picture has
 * been saved.
 */
interface HeartFlowCallback {
    fun onMatchAnimationEnd()

    fun onShareImageSaved(uri: Uri)
}

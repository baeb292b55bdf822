/*
 * Inserts the three box views into the parent stack: capture under the opaque video, box video
 * above it, box group beneath the alpha video.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.content.Context

open class TenLuckDrawView(context: Context) : OneLuckDrawView(context) {

    init {
        addView(boxCapture, 2, LuckDrawLayout.createFullScreenParams())
        addView(boxTexture, 4, LuckDrawLayout.createPanelParams())
        addView(boxGroup, 5, LuckDrawLayout.createFullScreenParams())
    }

}

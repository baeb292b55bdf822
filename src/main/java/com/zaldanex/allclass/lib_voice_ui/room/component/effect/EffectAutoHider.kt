/*
 * Shows a gift effect on the view and clears it two seconds after the latest show call, using a
 * main-thread Handler. A null entity does nothing, and hideNow cancels the pending clear and
 * clears immediately.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.effect

import android.os.Handler
import android.os.Looper
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomGiftEffectView

class EffectAutoHider(
    var effectView: RoomGiftEffectView
) {
    private val handler = Handler(Looper.getMainLooper())
    private var hideTask = Runnable {
        effectView.clean()
    }

    fun show(entity: RoomEffectEntity?) {
        entity?.let {
            effectView.bindEffect(it, true)
            // 2秒后自动隐藏
            handler.removeCallbacks(hideTask)
            // Any earlier pending clear was just removed, so only the most recent show decides
            // when the view is cleared.
            handler.postDelayed(hideTask, 2000)
        }
    }

    fun hideNow(){
        handler.removeCallbacks(hideTask)
        effectView.clean()
    }
}

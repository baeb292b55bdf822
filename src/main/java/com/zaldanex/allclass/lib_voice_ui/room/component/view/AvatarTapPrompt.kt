/*
 * A top-anchored dialog shows a single tappable image and, when it is tapped, closes itself and
 * then runs the callback passed to its constructor. Because it is made non-cancelable, back
 * presses and outside touches do nothing, so the tap is the only way to close it except when it is
 * restored from saved state.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_voice_ui.R

class AvatarTapPrompt(private val knownBlock: () -> Unit = {}) : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialog_avatar_tap_prompt, container, false)
    }

    override fun onStart() {
        super.onStart()
        setTopPopupAttr(-1, -2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its callback: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()

        requireView().findViewById<SimpleDraweeView>(R.id.avatar_tap_known).setOnClickListener {
            // The dismiss is requested before the callback runs, so the callback always runs after
            // this dialog has begun closing.
            dismissAllowingStateLoss()
            knownBlock.invoke()
        }
        isCancelable = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Drives a bottom-sheet control panel for a multi-step game. The host must call updateStep before
 * the view is created, because the button labels, the reset button background and the step
 * indicator are all read from step once, in onViewCreated. Each click is reported to
 * ControlListener and then usually closes the dialog. onStepChange(1, n) moves the game to step n,
 * onStepChange(2, 0) resets it, and onConfirm is sent for the step-two action.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.deprecated

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.MakeFriendStepView

/**
 * The constructor's listener is copied into a nullable var, so the host can clear it later. Clicks
 * that find it null do nothing and leave the dialog open.
 */
class MakeFriendControlDialog(listener: ControlListener) : BaseDialogFragment() {

    var listener: ControlListener? = listener

    // 当前游戏步骤，<= 0 表示未开始
    private var step = 0

    interface ControlListener {
        fun onStepChange(type: Int, value: Int)

        fun onConfirm()
    }

    /**
     * This only stores the value. Calling it after the view exists does not refresh the labels or
     * the click guards until the view is created again.
     */
    fun updateStep(step: Int) {
        this.step = step
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_voice_game_control, container, false)
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The start label depends on step: 0 or less shows start, 1 or 2 shows next step, 3 shows
        // publish result, and 4 or more shows game over.
        if (step <= 0) {
            requireView().findViewById<TextView>(R.id.tv_start).text = resources.getString(R.string.start)
        } else if (step < 3) {
            requireView().findViewById<TextView>(R.id.tv_start).text = resources.getString(R.string.next_step)
        } else if (step == 3) {
            requireView().findViewById<TextView>(R.id.tv_start).text = resources.getString(R.string.publish_result)
        } else {
            requireView().findViewById<TextView>(R.id.tv_start).text = resources.getString(R.string.game_over)
        }
        // The reset button only looks active once the game has started, which matches the step <=
        // 0 guard in its click handler.
        if (context != null) {
            requireView().findViewById<TextView>(R.id.tv_reset).setBackgroundResource(
                if (step > 0) R.drawable.bg_gradient_positive_btn else R.drawable.bg_comm_negative_btn
            )
        }

        requireView().findViewById<MakeFriendStepView>(R.id.step_view).updateSteps(step)
        requireView().findViewById<RoundTextView>(R.id.tv_step_two).setOnClickListener {
            // Confirm fires only when step is exactly 2. At any other step the click is silently
            // ignored.
            listener?.takeIf { step == 2 }?.onConfirm()
        }
        requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // Before the game starts, reset does nothing. Otherwise it asks for confirmation
            // first, and only the confirm action sends the reset and closes this dialog.
            if (step <= 0) return@setOnClickListener
            val builder = CommonAlertDialog.Builder()
            builder.withTitle(getString(R.string.sure_reset))
            builder.withContent(
                getString(R.string.reset_tips)
            ).withCancelCallback(getString(R.string.btn_cancel)) {}.withConfirmCallback(
                getString(
                    R.string.reset
                )
            ) {
                listener?.onStepChange(2, 0)
                dismissAllowingStateLoss()
            }
            fragmentManager?.let { builder.build().show(it, CommonAlertDialog::class.java.name) }
        }
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            listener?.let {
                // The click advances by one: step 0 sends (1, 1) and step 3 sends (1, 4). Step 4
                // sends the reset instead. Steps above 4 send nothing but still dismiss.
                if (step <= 3) {
                    it.onStepChange(1, step + 1)
                }
                if (step == 4) {
                    it.onStepChange(2, 0)
                }
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

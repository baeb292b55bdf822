/*
 * Shows a centred dialog with a text message and a confirm button that closes it.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_voice_ui.R

/**
 * The text lives only in this instance, not in the arguments, so it is not kept across recreation.
 */
class LuckDrawRepeatPrompt(private val content: String = "") : BaseDialogFragment() {

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.dialog_luck_draw_repeat_prompt, container, false)
	}

	override fun onStart() {
		super.onStart()

		// The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen, and
		// its height wraps the content.
		val width = ScreenUtils.getScreenWidth(context).toFloat()
		setCenterPopupAttr(
			(width * 0.8f).toInt(),
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Re-created by the system after a restore, the prompt has lost its text: it closes.
		if (savedInstanceState != null) return dismissAllowingStateLoss()

		requireView().findViewById<TextView>(R.id.repeat_prompt_content)
			.text = content

		requireView().findViewById<TextView>(R.id.repeat_prompt_confirm).let {
			it.setOnClickListener {
				// Allowing state loss keeps the dismissal from throwing if the state was already
				// saved.
				dismissAllowingStateLoss()
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}

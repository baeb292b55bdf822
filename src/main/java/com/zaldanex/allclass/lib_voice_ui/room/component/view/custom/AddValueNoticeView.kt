/*
 * Shows a "+value" label at the bottom centre of this RelativeLayout and plays one shared
 * animation on it. The label is created on the first call and then reused. The animation's
 * listener turns isAnimRunning on and off, and showValue drops values while that flag is set.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zaldanex.allclass.lib_voice_ui.R

class AddValueNoticeView constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

	/**
	 * The animation listener sets this on start and clears it on end. While it is true, showValue
	 * returns without changing the text. It is public, so outside code can also write it.
	 */
	var isAnimRunning = false

	/**
	 * Loaded on first use and then reused, so every showValue restarts the same Animation instance
	 * and its listener.
	 */
	private val animal: Animation by lazy {
		AnimationUtils.loadAnimation(context, R.anim.hot_value_add_anim).also {
			it.setAnimationListener(object : Animation.AnimationListener {
				override fun onAnimationRepeat(animation: Animation?) {
				}

				override fun onAnimationEnd(animation: Animation?) {
					isAnimRunning = false
				}

				override fun onAnimationStart(animation: Animation?) {
					isAnimRunning = true
				}
			})
		}
	}
	private var noticeText: TextView? = null
	fun showValue(value: Long) {
		// Example: showValue(5) then showValue(8) after the first animation has started leaves the
		// label at "+5", because 8 is dropped.
		if (isAnimRunning) return

		// Built and added as a child only once; later calls only change its text and restart the
		// animation.
		if (noticeText == null) {
			noticeText = TextView(context)
			val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			params.addRule(ALIGN_PARENT_BOTTOM, TRUE)
			params.addRule(CENTER_HORIZONTAL, TRUE)
			noticeText?.layoutParams = params
			noticeText?.let {
				it.setTextColor(ContextCompat.getColor(it.context, R.color.cl_FFFFFF_60))
				it.setTextSize(12f)
				it.setShadowLayer(1f, 2f, 2f, ContextCompat.getColor(it.context, R.color.cl_202020_50))
				addView(noticeText)
			}
		}
		noticeText?.let {
			it.text = "+$value"
			it.startAnimation(animal)
		}
	}
}

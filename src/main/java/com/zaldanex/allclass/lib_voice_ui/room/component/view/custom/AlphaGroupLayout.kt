package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zaldanex.allclass.lib_common.misc.setVisible

class AlphaGroupLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

	private val views = mutableListOf<View>()

	// Applies the alpha to the grouped views instead of this view, hiding them when fully transparent
	override fun setAlpha(alpha: Float) {
		views.forEach {
			it.alpha = alpha
			it.setVisible(alpha > 0)
		}
	}

	/**
	 * Replaces the whole group, so views passed earlier no longer follow setAlpha.
	 */
	fun setViews(vararg views: View) {
		this.views.clear()
		this.views.addAll(views)
	}

}

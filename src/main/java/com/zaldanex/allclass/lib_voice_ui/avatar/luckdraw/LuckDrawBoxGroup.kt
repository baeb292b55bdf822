/*
 * Lays out ten LuckDrawBox cards at fixed positions and sizes taken from LuckDrawLayout, ignoring
 * the space the parent offers.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.content.Context
import android.view.View
import android.view.ViewGroup

open class LuckDrawBoxGroup(context: Context) : ViewGroup(context) {

	val groupChilds = mutableListOf(
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context),
		LuckDrawBox(context)
	)

	init {
		// Lets cards draw beyond this group's bounds.
		clipChildren = false
		groupChilds.forEach {
			addView(it)
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		run {
			// The list index is the card slot passed to getCardRect, so reordering groupChilds
			// moves the cards.
			groupChilds.forEachIndexed { index, luckDrawBox ->
				val cardBounds = LuckDrawLayout.getCardRect(index)
				luckDrawBox.layout(
					cardBounds.left,
					cardBounds.top,
					cardBounds.right,
					cardBounds.bottom
				)
			}
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// The group's own size comes from the default View measuring; every card is then measured
		// at exactly the card width and height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		groupChilds.forEach {
			it.measure(
				MeasureSpec.makeMeasureSpec(
					LuckDrawLayout.getCardWidth(),
					MeasureSpec.EXACTLY
				),
				MeasureSpec.makeMeasureSpec(
					LuckDrawLayout.getCardHeight(),
					MeasureSpec.EXACTLY
				)
			)
		}
	}
}

/*
 * Stacks four children in one card: the frame centred, the place and cover images filling the
 * card, and the marker text at the top right. The order of addView sets the drawing order, so the
 * marker draws over all the others.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView

open class LuckDrawBox(context: Context) : FrameLayout(context) {

	val frame = SimpleDraweeView(context)

	/**
	 * 奖池
	 */
	val place = SimpleDraweeView(context)

	/**
	 * 封面
	 */
	val cover = SimpleDraweeView(context)

	val marker = TextView(context)

	init {
		addView(frame, LuckDrawLayout.createCenterCardParams())
		addView(place, LuckDrawLayout.createFullScreenParams())
		addView(cover, LuckDrawLayout.createFullScreenParams())
		addView(marker, LuckDrawLayout.createTopRightParams())
	}
}

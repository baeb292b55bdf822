/*
 * Two draw tiers, R and SR; isSR is true only for SR.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

enum class LuckDrawType {
	R,
	SR;

	val isSR: Boolean
		get() = this == SR
}

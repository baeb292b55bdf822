/*
 * Lists the two luck-draw actions, SKIP and BACK.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

enum class LuckDrawAction {
	SKIP,
	BACK
}

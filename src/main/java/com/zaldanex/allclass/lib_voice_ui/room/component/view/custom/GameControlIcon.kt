/*
 * One icon that shows either mute/call state or a game stage. At stage 0 a text view takes the
 * icon's place.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import kotlinx.android.synthetic.main.view_voice_make_friend_icon.view.*

class GameControlIcon(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
	init {
		inflate(context, R.layout.view_voice_make_friend_icon, this)
	}

	// showMuteIcon picks which pair of images applies, and the other flag is ignored. Example:
	// (true, true, false) shows the unmute icon.
	fun updateIcon(showMuteIcon: Boolean, isCalling: Boolean, isMuted: Boolean) {
		if (showMuteIcon) {
			iv_icon.setImageResource(if (isMuted) R.drawable.ic_room_bottom_mute else R.drawable.ic_room_bottom_unmute)
		} else {
			iv_icon.setImageResource(if (isCalling) R.drawable.ic_room_bottom_calling else R.drawable.ic_room_bottom_call)
		}
	}

	/**
	 * 更新游戏阶段
	 */
	fun updateGameStage(stage: Int) {
		// Stage 0 shows only tv_friend. Stages above 3 show the icon with whatever image it
		// already had. Negative stages hide both views.
		iv_icon.setVisible(stage > 0)
		tv_friend.setVisible(stage == 0)
		when (stage) {
			1 -> iv_icon.setImageResource(R.drawable.ic_voice_game_one)
			2 -> iv_icon.setImageResource(R.drawable.ic_voice_game_two)
			3 -> iv_icon.setImageResource(R.drawable.ic_voice_game_three)
		}
	}
}

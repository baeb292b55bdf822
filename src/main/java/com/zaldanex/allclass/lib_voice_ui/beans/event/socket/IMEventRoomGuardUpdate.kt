/*
 * Guard update event; guard has no default, so constructors must pass it.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.GuardGroupInfo

data class IMEventRoomGuardUpdate(
	var pfid: String? = "",
	var guard: GuardGroupInfo?
)

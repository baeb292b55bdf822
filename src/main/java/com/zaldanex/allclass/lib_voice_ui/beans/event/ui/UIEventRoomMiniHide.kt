/*
 * Event holding only a nullable room and anchor record, compared by value.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo

data class UIEventRoomMiniHide(val roomAnchorInfo: RoomAnchorInfo?)

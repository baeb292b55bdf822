/*
 * Declares a room view model that adds nothing to AbstractViewModel beyond its RoomFrame
 * constructor.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame

class RoomFriendViewModel(frame: RoomFrame) : AbstractViewModel(frame) {

}

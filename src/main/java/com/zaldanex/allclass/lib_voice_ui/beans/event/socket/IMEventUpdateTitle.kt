/*
 * Title-update event reusing RoomChatEntity unchanged, so it carries the same fields.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

class IMEventUpdateTitle : RoomChatEntity()

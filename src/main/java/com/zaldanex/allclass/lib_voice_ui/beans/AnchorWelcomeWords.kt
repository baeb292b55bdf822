/*
 * Gson maps the op_chat field to one nullable RoomChatEntity, which stays null when the field is
 * missing.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomChatEntity
import java.io.Serializable

/**
 * 欢迎语 op_chat
 */
class AnchorWelcomeWords : Serializable {
    @SerializedName("op_chat")
    var welcomeWords: RoomChatEntity? = null
}

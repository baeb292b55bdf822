/*
 * Serializable pair of chat-content background settings, read by Gson from the keys
 * com_chat_content_bg and avatar_chat_content_bg.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RoomChatContentColor : Serializable {
    @SerializedName("com_chat_content_bg")
    var comChatContentBg: ChatContentBgEntity? = null

    @SerializedName("avatar_chat_content_bg")
    var avatarChatContentBg: ChatContentBgEntity? = null

}

/*
 * Generic room message envelope bundling the acting user, a typed payload, a chat entry and room
 * details, all nullable.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.google.gson.annotations.SerializedName
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RoomInfo
import java.io.Serializable

open class RoomMsgEntity<T>: Serializable {
    @SerializedName("op_user")
    var opUser: UserEntity? = null
    @SerializedName("op_info")
    var opInfo: T? = null
    @SerializedName("op_chat")
    var opChat: RoomChatEntity? = null

    var room: RoomInfo? = null

    /**
     * Returns opInfo only when it is a K at runtime, else null, so a mismatched K gives null
     * rather than a cast exception.
     */
    inline fun <reified K> getInfo(): K? {
        return if (opInfo != null && opInfo is K) opInfo as K else null
    }
}

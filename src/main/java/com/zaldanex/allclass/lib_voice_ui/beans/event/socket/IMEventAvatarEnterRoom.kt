package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserInfo

//用户进房 im
data class IMEventAvatarEnterRoom(
    var user: AvatarUserInfo? = null,
)

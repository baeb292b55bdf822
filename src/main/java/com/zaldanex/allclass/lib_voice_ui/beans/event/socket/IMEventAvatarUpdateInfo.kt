package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserInfo

//更新用户数据 im
data class IMEventAvatarUpdateInfo(
    var user: AvatarUserInfo? = null,
)

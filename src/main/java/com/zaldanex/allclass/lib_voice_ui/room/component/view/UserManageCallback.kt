package com.zaldanex.allclass.lib_voice_ui.room.component.view

import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserInfo

/**
 * What a row of the user management lists asks its dialog to do. isBoss marks the boss seat
 * (an apply for it, or the hug up/down option).
 */
interface UserManageCallback {
    fun onAcceptApply(info: ManageUserInfo, isBoss: Boolean)

    fun onInviteMic(info: ManageUserInfo, isBoss: Boolean)

    fun onKickoutMic(info: ManageUserInfo, isBoss: Boolean)

    fun onManageUser(info: ManageUserInfo)

    fun onDeleteApply(info: ManageUserInfo, mode: String?)

    fun onUserClick(info: ManageUserInfo)
}

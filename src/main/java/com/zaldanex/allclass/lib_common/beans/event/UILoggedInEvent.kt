package com.zaldanex.allclass.lib_common.beans.event

import com.zaldanex.allclass.lib_common.beans.AuthUserEntity

/**
 * @description: 登陆成功事件
 *
 */
data class UILoggedInEvent(val loggedInUser: AuthUserEntity)

package com.zaldanex.allclass.lib_common.beans.event

import com.zaldanex.allclass.lib_common.beans.AuthUserEntity

/**
 * @description: 退出登陆事件
 *
 */
data class UILogoutEvent(val logoutUser: AuthUserEntity)

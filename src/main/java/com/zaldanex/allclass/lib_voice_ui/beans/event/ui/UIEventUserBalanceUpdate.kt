package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 当前登录用户的余额更新
 */
class UIEventUserBalanceUpdate

package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

import android.os.Bundle

/**
 * 让房间浮窗显示
 */
data class UIEventRoomMiniShow(val bundle: Bundle)

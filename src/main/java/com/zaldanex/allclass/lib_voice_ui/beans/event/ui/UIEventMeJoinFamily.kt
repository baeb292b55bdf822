package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

/**
 * 我加入家族
 */
class UIEventMeJoinFamily

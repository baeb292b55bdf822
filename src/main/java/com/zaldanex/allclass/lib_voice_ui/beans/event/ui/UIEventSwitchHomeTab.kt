/*
 * Event holding only an integer tab id, compared by value as a data class.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

data class UIEventSwitchHomeTab(val tabId: Int)

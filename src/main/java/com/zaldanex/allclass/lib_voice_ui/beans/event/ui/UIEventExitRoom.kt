/*
 * Event holding one optional payload of any type, null unless given.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

data class UIEventExitRoom(val any: Any? = null)

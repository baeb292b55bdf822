/*
 * Event holding only a nullable avatar string; equality is by that string.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.ui

data class UIEventUpdateAvatar(val avatar: String?)

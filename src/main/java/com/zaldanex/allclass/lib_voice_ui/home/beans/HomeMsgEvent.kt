/*
 * Event carrying a single mutable clearAll flag.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

class HomeMsgEvent(var clearAll: Boolean)

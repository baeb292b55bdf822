/*
 * Event payload carrying one mutable isOpen flag, false by default.
 */
package com.zaldanex.allclass.lib_common.beans.event

data class UI2UIYouthSettingEvent(var isOpen: Boolean = false)

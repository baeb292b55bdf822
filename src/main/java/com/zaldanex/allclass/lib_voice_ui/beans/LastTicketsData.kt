/*
 * Data class wrapping a single integer ticket count, defaulting to zero.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class LastTicketsData(
    var ticket: Int = 0
)

/*
 * Data class with one flag, showBack, which is false unless a value is passed.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class MysteryBoxParam(
    var showBack: Boolean = false
)

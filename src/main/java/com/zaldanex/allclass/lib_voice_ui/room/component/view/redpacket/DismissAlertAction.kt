/*
 * Does nothing when invoked, serving as a no-op dialog callback.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

internal object DismissAlertAction : () -> Unit {
    override fun invoke() {}
}

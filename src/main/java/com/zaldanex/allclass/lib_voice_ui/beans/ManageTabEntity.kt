/*
 * Data class tying a tab type code to an anchor id and a live id.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class ManageTabEntity(
    var type: Int = 0,
    var anchorId: String = "",
    var liveId: String = ""
)

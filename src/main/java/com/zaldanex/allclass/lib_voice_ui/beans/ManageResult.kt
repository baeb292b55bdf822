/*
 * Data class with an action code and target user id and name, with value-based equals and copy.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class ManageResult(
    var action: Int = 0,
    var toUserId: String? = null,
    var toUserName: String? = null
)

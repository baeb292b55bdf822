/*
 * Data class wrapping a single integer follow status, defaulting to 0.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class FollowStatus(
    var status: Int = 0
)

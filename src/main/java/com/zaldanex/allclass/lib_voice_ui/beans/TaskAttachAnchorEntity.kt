/*
 * Wraps one nullable anchor pfid; as a data class it compares, hashes and prints by that value.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class TaskAttachAnchorEntity(
    var anchor_pfid: String?=null,
)

/*
 * Pairs an Int cat food amount with a Long user cat food count.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

data class TaskAwardEntity(
    var cat_food: Int,
    var user_cat_food: Long
)

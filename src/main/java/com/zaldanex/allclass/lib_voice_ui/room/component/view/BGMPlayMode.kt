/*
 * Lists the two BGMPlayMode values, AllCycle and SingleCycle, with no extra data.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

enum class BGMPlayMode {
    AllCycle, SingleCycle;
}

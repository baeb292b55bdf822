/*
 * Carries a socket command code and the step number it moves to.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

data class IMEventMakeFriendStepUpdate(
    var cmd: Int = 0, //1:开启开场白(全员) 2:关闭开场白(全员) 3:告白
    var step_to: Int = 0,

)

/*
 * Banner entry adding an id and a nullable cover to JumpAble.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

import java.io.Serializable

class RoomBannerItem:JumpAble(),Serializable {
    var id:Int = 0
    var cover:String? = null
}

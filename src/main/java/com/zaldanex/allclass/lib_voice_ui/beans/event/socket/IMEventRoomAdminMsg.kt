package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import java.io.Serializable

/**
 * 房主或管理员状态改变消息通知
 */
class IMEventRoomAdminMsg : Serializable {
	 var type:Int = 0 //type 1房主2管理员

	/**
	 * The flag is inverted: 0, which is also the default, means added.
	 */
	var status:Int = 0 //status 1取消 0添加
}

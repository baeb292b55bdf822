/*
 * Holds a list of pendant messages as a serializable socket event payload.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import java.io.Serializable

class IMEventPendant : Serializable {
	/**
	 * 头饰实体列表，为空表示取消该用户的头饰
	 */
	var list:List<IMPendantMsg>? = null
}

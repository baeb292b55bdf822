/*
 * Callbacks for deleting or reporting a chat item; both accept a null item.
 */
package com.belraren.xcy.im

import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.belraren.xcy.im.beans.UserSimpleEntity

interface IChatSessionAction {
    // del 操作
    fun onDelChat(chatItem: ChatItem<UserSimpleEntity>?)
    // 举报操作
    fun onReportChat(chatItem: ChatItem<UserSimpleEntity>?)
}

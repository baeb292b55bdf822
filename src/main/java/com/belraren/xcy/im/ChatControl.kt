package com.belraren.xcy.im

import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import com.belraren.xcy.im.beans.UserSimpleEntity

/**
 * The users of the conversations and the stranger inbox's "read all".
 */
object ChatControl {

    /**
     * The user of a conversation once it is known (looked up when the conversation starts).
     */
    fun getUserInfo(item: ConversationItem<*>): UserSimpleEntity? {
        return item.user_info as? UserSimpleEntity
    }

    /**
     * Marks every conversation of the stranger inbox read.
     */
    fun readAllStrangerMsg() {
        ConversationManager.getInstance().conversations.forEach {
            if (getUserInfo(it)?.isStrangerUser() == true) {
                ConversationManager.getInstance().markItemRead(it)
            }
        }
    }
}

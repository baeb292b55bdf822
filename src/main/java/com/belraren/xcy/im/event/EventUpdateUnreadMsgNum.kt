package com.belraren.xcy.im.event

import com.zaldanex.allclass.lib_livechat.bean.ConversationItem

/**
 * RxBus event: the unread message count changed. conversationItem is the conversation that
 * changed, null when num is the new total of all conversations.
 */
data class EventUpdateUnreadMsgNum(val conversationItem: ConversationItem<*>?, val num: Int)

package com.belraren.xcy.im

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity
import com.zaldanex.allclass.lib_livechat.bean.ConversationContent
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.conversation.ChatSession
import com.zaldanex.allclass.lib_livechat.handler.ChatMessageListener
import com.belraren.xcy.im.beans.UserSimpleEntity

/**
 * The chat with one user over the state socket: history pages (older ones by the index of the
 * oldest message shown), sending, and the messages that come in while the chat is open.
 */
class ChatViewModel : BaseViewModel(), ChatMessageListener {

    // one page of history
    val chatSessionEntityLiveData = MutableLiveData<ChatSessionEntity>()

    // an own message after the server's answer (index or send error set)
    val onSayChatResponseLiveData = MutableLiveData<ChatItem<Any>>()

    // the server's answer to an own message
    val onSayChatResponseResultData = MutableLiveData<ChatSayResponse>()

    // a message from the other user
    val onSaidChatLiveData = MutableLiveData<ChatItem<Any>>()

    private var chatSession: ChatSession? = null

    // index of the oldest message loaded, null before the first page
    private var oldestIndex: String? = null

    fun initViewModel(uid: String) {
        clearData()
        chatSession = ChatSession(uid, this).also {
            ChatController.getInstance().registerReceiver(uid, it)
        }
    }

    /**
     * Asks for the next older page (the newest one first).
     */
    fun fetchPageData(param: Any?) {
        chatSession?.requestChatList(oldestIndex)
    }

    fun chatSay(item: ChatItem<Any>): Boolean {
        return chatSession?.say(item) ?: false
    }

    /**
     * Reports a message of the other user (its text and time).
     */
    fun report(content: String, ts: Long, subject: String?) {
        val message = ConversationContent().apply {
            this.content = content
            this.ts = ts
        }
        CommonRepository.updateProfile(subject ?: "", REPORT_CHAT_MSG, "", JSON.toJSONString(message))
    }

    /**
     * The server keeps no per-user deletion, so a message is deleted from this chat only.
     */
    fun delChat(item: ChatItem<UserSimpleEntity>): Boolean {
        return true
    }

    fun clearData() {
        chatSession?.let {
            ChatController.getInstance().unregisterReceiver(it.pfid)
        }
        chatSession = null
        oldestIndex = null
    }

    override fun onChatListResponse(response: ChatSessionEntity) {
        response.result?.filter { !it.index.isNullOrEmpty() }?.minByOrNull { it.ts }?.let {
            oldestIndex = it.index
        }
        chatSessionEntityLiveData.value = response
    }

    override fun onChatSayResponse(response: ChatSayResponse, msg: ChatItem<*>?) {
        (msg as? ChatItem<Any>)?.let { onSayChatResponseLiveData.value = it }
        onSayChatResponseResultData.value = response
    }

    override fun onSaid(msg: ChatItem<*>) {
        onSaidChatLiveData.value = msg as ChatItem<Any>
    }

    override fun onCleared() {
        clearData()
        super.onCleared()
    }

    companion object {
        // report type of a chat message
        const val REPORT_CHAT_MSG = "15"
    }
}

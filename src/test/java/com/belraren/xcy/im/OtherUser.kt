package com.belraren.xcy.im

import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.config.SocketConfig
import com.zaldanex.allclass.lib_livechat.conversation.ChatSession
import com.zaldanex.allclass.lib_livechat.handler.AbstractSocketClient
import com.zaldanex.allclass.lib_livechat.handler.ChatMessageListener
import org.json.JSONObject
import stubs.server.BackendServer
import stubs.server.UserStore
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The other side of a chat: a second lib_livechat state client of the server (its own
 * ChatController), logged in as user with a bound phone (the server says nothing for a sender
 * without one), talking to the app's user peer.
 */
class OtherUser(private val backend: BackendServer, val user: UserStore.User, peer: String) : ChatMessageListener {
    /** The messages peer said to this user. */
    val said = CopyOnWriteArrayList<ChatItem<*>>()
    private val controller = ChatController()
    private val client = AbstractSocketClient.clientBuilder(controller)
    // the controller holds its sessions weakly
    private val session = ChatSession(peer, this)

    init {
        if (user.mobile.isEmpty()) user.mobile = "86137" + user.pfid
        controller.registerReceiver(peer, session)
        client.connect(
            SocketConfig.builder().setVersion("1.1.1").setAccountId(user.pfid).setRoomKey(user.pfid)
                .setClientType("android").setSendChannel("user").setLogTag("state_socket")
                .setAnchorId(user.accessToken).setHosts(listOf(backend.socketUrl("/state"))).build()
        )
        AppUnderTest.await("${user.nickname} online") { backend.sockets().isOnline(user.pfid) && client.isConnected }
    }

    fun say(to: String, content: String, msgType: Int = 0) {
        client.emit("pmsg/v1/say", JSONObject().put("to", to).put("content", content).put("msgType", msgType))
    }

    fun close() = client.close()

    override fun onChatListResponse(response: ChatSessionEntity) {}
    override fun onChatSayResponse(response: ChatSayResponse, msg: ChatItem<*>?) {}
    override fun onSaid(msg: ChatItem<*>) {
        said.add(msg)
    }
}

package com.zaldanex.allclass.lib_voice_ui.room

import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import stubs.server.BackendServer
import stubs.server.SocketServer
import stubs.server.UserStore
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Another user in the room, on a plain room chat socket (/chat_nsp) as the app's room socket
 * joins one: the user in accountId, the token in sessionUid, the room's live_id. Keeps the events
 * it gets, by name.
 */
class RoomPeer(backend: BackendServer, val user: UserStore.User, liveId: String, vararg events: String) : Closeable {
    private val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val socket: Socket = IO.socket(backend.socketUrl(SocketServer.NSP_CHAT), IO.Options().apply {
        forceNew = true
        reconnection = false
        query = "accountId=${user.pfid}&sessionUid=${user.accessToken}&live_id=$liveId"
    })

    init {
        events.forEach { name ->
            socket.on(name) { args -> (args.firstOrNull() as? JSONObject)?.let { received.add(name to it) } }
        }
        socket.connect()
    }

    /** The payloads of the named event so far. */
    fun events(name: String): List<JSONObject> = received.filter { it.first == name }.map { it.second }

    override fun close() {
        socket.disconnect()
        socket.close()
    }
}

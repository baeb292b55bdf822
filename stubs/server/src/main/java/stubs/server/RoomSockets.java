/*
 * Backend replacement: stands in for the app's server (the live room's Socket.IO side on
 * /chat_nsp and /control_nsp), state in memory, on 127.0.0.1 only. Written from the client's
 * calls (shared/survey/net.md §3 "Room sockets", lib_livechat's RoomConnector and SocketIoClient,
 * lib_voice_ui's RoomSocketHandler and RoomEventRegistry), not from any server source.
 */
package stubs.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static stubs.server.RoomStore.map;

/**
 * A room socket joins its room by the handshake (SocketIoClient puts the config's fields in the
 * query): the first of roomKey, liveId, live_id, nickname, protocol, roomId that names a room by
 * live_id or live_key (RoomSocketHandler sends the live_id as nickname and the live_key as
 * protocol), else the room of anchorId. The client listens on both sessions with one listener,
 * so every room event goes out once, on /chat_nsp.
 *
 * On /chat_nsp: a user's first socket in the room announces "join" (RoomMsgEntity with a chat
 * line) to the room and gets "history_say" {msgs}, the room's banners (roombanner) and its open
 * red packets; "say"
 * {room, op_user, op_chat} goes to the others in the room (the sender shows its own), with the
 * server's op_user and the sender's pfid in op_chat; a muted sender gets "msg_reject" {ret_msg}.
 * When a user's last socket in the room has been gone LEAVE_GRACE_MS, the user leaves the room
 * (seat and application freed). On /control_nsp: "room_status" {type, s, a, live_id} from the
 * owner goes to the others as "room_broadcast" {type, at, content{s, a}}.
 *
 * Typed events go inside "room_customize" (the room), "person_customize" (one user in the room)
 * or "site_customize" (every room) with their "Event" field set, as RoomSocketHandler parses them.
 */
public final class RoomSockets {
    public static final long LEAVE_GRACE_MS = 10_000;
    /** How long after a room socket's connect listener its first events go out. */
    static final long CONNECT_SETTLE_MS = 200;
    static final String[] ROOM_PARAMS = {"roomKey", "liveId", "live_id", "nickname", "protocol", "roomId"};
    private static final String KEY_LIVE_ID = "room_live_id";

    private final BackendServer backend;
    private final RoomStore rooms;
    private volatile SocketIONamespace chat;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "room-timer");
        thread.setDaemon(true);
        return thread;
    });
    /** "liveId:pfid" -> the pending leave of a user whose sockets are gone */
    private final Map<String, ScheduledFuture<?>> leaving = new ConcurrentHashMap<>();

    RoomSockets(BackendServer backend) {
        this.backend = backend;
        this.rooms = backend.rooms();
        backend.sockets().onRoomNamespace(this::setUp);
    }

    public void stop() {
        timer.shutdownNow();
    }

    /** Runs task after delayMs on the room timer (lucky time ends, red packet expiry). */
    void later(long delayMs, Runnable task) {
        timer.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                BackendServer.log("room timer: " + e);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void setUp(SocketIONamespace namespace) {
        if (SocketServer.NSP_CHAT.equals(namespace.getName())) {
            chat = namespace;
            namespace.addConnectListener(this::onChatConnect);
            namespace.addDisconnectListener(this::onChatDisconnect);
            namespace.addEventListener("say", Map.class, this::onSay);
        } else {
            namespace.addConnectListener(client -> findRoom(client));
            namespace.addEventListener("room_status", Map.class, this::onRoomStatus);
        }
    }

    /** The room the handshake names; remembered on the client. */
    private RoomStore.Room findRoom(SocketIOClient client) {
        if (SocketServer.pfidOf(client) == null) {
            return null;
        }
        HandshakeData handshake = client.getHandshakeData();
        RoomStore.Room room = null;
        for (String name : ROOM_PARAMS) {
            String value = handshake.getSingleUrlParam(name);
            if (value != null && !value.isEmpty()) {
                room = rooms.get(value);
                if (room == null) {
                    room = rooms.byLiveKey(value);
                }
                if (room != null) {
                    break;
                }
            }
        }
        if (room == null) {
            room = rooms.ofAnchor(handshake.getSingleUrlParam("anchorId"));
        }
        if (room != null) {
            client.set(KEY_LIVE_ID, room.liveId);
        }
        return room;
    }

    private RoomStore.Room roomOf(SocketIOClient client) {
        return client.has(KEY_LIVE_ID) ? rooms.get(client.<String>get(KEY_LIVE_ID)) : null;
    }

    private static String key(RoomStore.Room room, String pfid) {
        return room.liveId + ":" + pfid;
    }

    private void onChatConnect(SocketIOClient client) {
        String pfid = SocketServer.pfidOf(client);
        RoomStore.Room room = findRoom(client);
        if (pfid == null || room == null) {
            if (pfid != null) {
                BackendServer.log(SocketServer.NSP_CHAT + ": " + pfid + " names no room");
            }
            return;
        }
        ScheduledFuture<?> pending = leaving.remove(key(room, pfid));
        if (pending != null) {
            pending.cancel(false);
        }
        String refused = null;
        boolean announce = false;
        synchronized (room) {
            if (!room.isLive()) {
                refused = "end";
            } else if (room.isKicked(pfid)) {
                refused = "kick";
            } else {
                backend.roomApi().arrive(room, pfid);
                announce = room.announced.add(pfid);
            }
        }
        // socket.io-client 1.0.x buffers events that come before the namespace's connect packet
        // (which follows this listener) and hands them on with the event name as the payload:
        // the socket joins the room, and is told anything, once the connection is confirmed
        String reason = refused;
        boolean arrival = announce;
        later(CONNECT_SETTLE_MS, () -> {
            if (reason != null) {
                client.sendEvent("close", closeMessage(room, reason));
                return;
            }
            List<Map<String, Object>> history;
            synchronized (room) {
                client.joinRoom(room.liveId);
                history = new ArrayList<>(room.history);
            }
            BackendServer.log(SocketServer.NSP_CHAT + ": " + pfid + " in room " + room.liveId);
            client.sendEvent("history_say", map("msgs", history));
            client.sendEvent("person_customize", typed("roombanner", backend.roomApi().banners()));
            backend.redpacketApi().sendOpenPackets(room, client);
            if (arrival) {
                backend.roomApi().announceArrival(room, pfid);
            }
        });
    }

    private void onChatDisconnect(SocketIOClient client) {
        String pfid = SocketServer.pfidOf(client);
        RoomStore.Room room = roomOf(client);
        if (pfid == null || room == null || connected(room, pfid, client)) {
            return;
        }
        String key = key(room, pfid);
        leaving.put(key, timer.schedule(() -> {
            leaving.remove(key);
            if (!connected(room, pfid, null)) {
                backend.roomApi().leave(room, pfid);
            }
        }, LEAVE_GRACE_MS, TimeUnit.MILLISECONDS));
    }

    /** Whether pfid has a chat socket in the room other than except. */
    private boolean connected(RoomStore.Room room, String pfid, SocketIOClient except) {
        for (SocketIOClient other : clients(room)) {
            if (other != except && pfid.equals(SocketServer.pfidOf(other)) && other.isChannelOpen()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void onSay(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String pfid = SocketServer.pfidOf(client);
        RoomStore.Room room = roomOf(client);
        UserStore.User user = backend.users().get(pfid);
        if (user == null || room == null || !(data.get("op_chat") instanceof Map)) {
            return;
        }
        Map<String, Object> sent = (Map<String, Object>) data.get("op_chat");
        List<Object> content = new ArrayList<>();
        boolean hasText = false;
        if (sent.get("content") instanceof List) {
            for (Object item : (List<Object>) sent.get("content")) {
                if (item instanceof Map && ((Map<?, ?>) item).get("text") != null) {
                    hasText |= !String.valueOf(((Map<?, ?>) item).get("text")).trim().isEmpty();
                    content.add(item);
                }
            }
        }
        Map<String, Object> opChat = new LinkedHashMap<>(sent);
        opChat.put("pfid", pfid);
        opChat.put("headimg", user.headimg);
        opChat.put("msg_type", 0);
        opChat.put("content", content);
        Map<String, Object> message = map("op_user", rooms.entity(pfid), "op_chat", opChat,
                "room", map("live_id", room.liveId));
        String rejected = null;
        synchronized (room) {
            if (!room.isLive() || !room.present.contains(pfid)) {
                rejected = "You are not in this room";
            } else if (room.muted.contains(pfid)) {
                rejected = "You have been muted in this room";
            } else if (hasText) {
                room.remember(message);
            }
        }
        if (rejected != null) {
            client.sendEvent("msg_reject", map("ret_msg", rejected));
        } else if (hasText) {
            sendExcept(room, pfid, "say", message);
        }
    }

    private void onRoomStatus(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String pfid = SocketServer.pfidOf(client);
        Object liveId = data.get("live_id");
        RoomStore.Room room = liveId == null ? roomOf(client) : rooms.get(String.valueOf(liveId));
        if (pfid == null || room == null || !room.isOwner(pfid)) {
            return;
        }
        int type;
        try {
            type = Integer.parseInt(String.valueOf(data.get("type")));
        } catch (NumberFormatException e) {
            type = 0;
        }
        sendExcept(room, pfid, "room_broadcast", map("type", type, "at", "",
                "content", map("s", String.valueOf(data.get("s")), "a", String.valueOf(data.get("a")))));
    }

    // ---- sending

    /** The chat sockets in the room. */
    private List<SocketIOClient> clients(RoomStore.Room room) {
        SocketIONamespace current = chat;
        return current == null ? new ArrayList<>() : new ArrayList<>(current.getRoomOperations(room.liveId).getClients());
    }

    /** Whether pfid's chat socket has joined the room, so that the room's events reach it. */
    public boolean joined(String liveId, String pfid) {
        RoomStore.Room room = rooms.get(liveId);
        return room != null && clients(room).stream().anyMatch(client -> pfid.equals(SocketServer.pfidOf(client)));
    }

    /** event to everyone in the room. */
    public void send(RoomStore.Room room, String event, Object payload) {
        for (SocketIOClient client : clients(room)) {
            client.sendEvent(event, payload);
        }
    }

    /** event to everyone in the room but pfid. */
    public void sendExcept(RoomStore.Room room, String pfid, String event, Object payload) {
        for (SocketIOClient client : clients(room)) {
            if (!pfid.equals(SocketServer.pfidOf(client))) {
                client.sendEvent(event, payload);
            }
        }
    }

    /** event to pfid's sockets in the room. */
    public void sendTo(RoomStore.Room room, String pfid, String event, Object payload) {
        for (SocketIOClient client : clients(room)) {
            if (pfid.equals(SocketServer.pfidOf(client))) {
                client.sendEvent(event, payload);
            }
        }
    }

    /** A typed event (RoomEventRegistry's type) to the room, in room_customize. */
    public void roomEvent(RoomStore.Room room, String type, Map<String, Object> fields) {
        send(room, "room_customize", typed(type, fields));
    }

    /** A typed event to one user in the room, in person_customize. */
    public void personEvent(RoomStore.Room room, String pfid, String type, Map<String, Object> fields) {
        sendTo(room, pfid, "person_customize", typed(type, fields));
    }

    /** A typed event to every room, in site_customize. */
    public void siteEvent(String type, Map<String, Object> fields) {
        SocketIONamespace current = chat;
        if (current == null) {
            return;
        }
        Map<String, Object> payload = typed(type, fields);
        for (SocketIOClient client : current.getAllClients()) {
            if (client.has(KEY_LIVE_ID)) {
                client.sendEvent("site_customize", payload);
            }
        }
    }

    static Map<String, Object> typed(String type, Map<String, Object> fields) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("Event", type);
        payload.putAll(fields);
        return payload;
    }

    Map<String, Object> closeMessage(RoomStore.Room room, String reason) {
        synchronized (room) {
            return map("user_count", room.visitors.size(), "reason", reason, "live_id", room.liveId);
        }
    }

    /** Sends "close" {user_count, reason, live_id} to pfid (or, when null, everyone) and lets the sockets go. */
    public void close(RoomStore.Room room, String pfid, String reason) {
        Map<String, Object> message = closeMessage(room, reason);
        for (SocketIOClient client : clients(room)) {
            if (pfid == null || pfid.equals(SocketServer.pfidOf(client))) {
                client.sendEvent("close", message);
                client.leaveRoom(room.liveId);
            }
        }
    }
}

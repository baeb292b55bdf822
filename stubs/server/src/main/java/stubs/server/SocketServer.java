/*
 * Backend replacement: stands in for the app's server (its Socket.IO long connections), state in
 * memory, on 127.0.0.1 only. Written from the client's calls (shared/survey/net.md §3,
 * lib_livechat's SocketIoClient/ChatController), not from any server source.
 */
package stubs.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Socket.IO (the protocol of socket.io-client 1.0.x) with three namespaces: /state (private
 * messages and the user's state), /control_nsp and /chat_nsp (room sockets). The handshake query
 * names the user (accountId) and carries the access token: in anchorId on the state socket (as
 * lib_common's AppBootstrap.connectLiveChat builds it), in sessionUid on room sockets (as
 * RoomSocketHandler builds it). A good token is answered with "authenticated", any other with
 * "unauthorized" and a disconnect. A replaced or revoked token closes its sockets; state sockets
 * first get cmd {cmd:"revoke"}.
 *
 * Private messages on /state:
 * - pmsg/v1/say {to, content, msgType} → the sender gets pmsg/v1/say {to, createAt, index,
 *   ret_code, ret_msg, at, sid, subject}; the receiver's state sockets get pmsg/v1/said {from,
 *   content, createAt, index, unread, msgType, ret_code, ret_msg, at, sid, subject}. A sender
 *   with no bound phone gets ret_code 740 and nothing is said.
 * - pmsg/v1/msglist {subject, index} → pmsg/v1/msglist {subject, result[40 at most, oldest
 *   first]: {from, subject, content, ts, status, msgType, index}}; the conversation counts as read.
 * - status {s, a, live_id} is kept as the user's state.
 */
public final class SocketServer {
    public static final String NSP_STATE = "/state";
    public static final String NSP_CONTROL = "/control_nsp";
    public static final String NSP_CHAT = "/chat_nsp";
    public static final int PAGE_SIZE = 40;
    public static final int RET_USER_NOT_FOUND = 404;
    public static final int RET_EMPTY_MESSAGE = 1001;
    /** A sender with no bound phone: the client asks for one (as the red packets' grab does). */
    public static final int RET_BIND_MOBILE = 740;

    private static final String KEY_PFID = "pfid";
    private static final String KEY_TOKEN = "token";

    private final UserStore users;
    private final ImStore im;
    private final Map<String, Map<String, Object>> states = new ConcurrentHashMap<>();
    private final List<Consumer<SocketIONamespace>> roomSetups = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService closer;
    private SocketIOServer server;
    private int port;

    public SocketServer(UserStore users, ImStore im) {
        this.users = users;
        this.im = im;
        users.addRevokeListener(this::closeSessions);
    }

    public synchronized void start(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        closer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "socket-closer");
            thread.setDaemon(true);
            return thread;
        });
        SocketIONamespace state = server.addNamespace(NSP_STATE);
        state.addConnectListener(client -> authenticate(client, "anchorId"));
        state.addEventListener("pmsg/v1/say", Map.class, this::onSay);
        state.addEventListener("pmsg/v1/msglist", Map.class, this::onMsgList);
        state.addEventListener("status", Map.class, this::onStatus);
        for (String name : new String[]{NSP_CONTROL, NSP_CHAT}) {
            SocketIONamespace room = server.addNamespace(name);
            room.addConnectListener(client -> authenticate(client, "sessionUid"));
            roomSetups.forEach(setup -> setup.accept(room));
        }
        server.start();
        this.port = port;
    }

    public synchronized void stop() {
        if (server != null) {
            // Netty's graceful shutdown waits seconds for quiet; no client is served after this.
            SocketIOServer stopping = server;
            Thread thread = new Thread(stopping::stop, "socket-stop");
            thread.setDaemon(true);
            thread.start();
            closer.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return port;
    }

    /**
     * The room side's listeners: setup gets /control_nsp and /chat_nsp at start, after the
     * authentication listener (so an authenticated client already has its pfid).
     */
    public void onRoomNamespace(Consumer<SocketIONamespace> setup) {
        roomSetups.add(setup);
    }

    /** Whether the user has an authenticated state socket. */
    public boolean isOnline(String pfid) {
        return !clientsOf(NSP_STATE, pfid).isEmpty();
    }

    /** The last status {s, a, live_id} the user sent on the state socket, or null. */
    public Map<String, Object> stateOf(String pfid) {
        return states.get(pfid);
    }

    /** How many open sockets pfid has on the namespace (NSP_STATE, NSP_CONTROL, NSP_CHAT). */
    public int connections(String nsp, String pfid) {
        int open = 0;
        for (SocketIOClient client : clientsOf(nsp, pfid)) {
            if (client.isChannelOpen()) {
                open++;
            }
        }
        return open;
    }

    private void authenticate(SocketIOClient client, String tokenParam) {
        String pfid = client.getHandshakeData().getSingleUrlParam("accountId");
        String token = client.getHandshakeData().getSingleUrlParam(tokenParam);
        UserStore.Check check = users.check(pfid, token);
        String nsp = client.getNamespace().getName();
        if (check != UserStore.Check.OK) {
            BackendServer.log(nsp + ": refused " + pfid + " (" + check + ")");
            Map<String, Object> reason = new LinkedHashMap<>();
            reason.put("message", check == UserStore.Check.EXPIRED ? "token expired" : "invalid token");
            client.sendEvent("unauthorized", reason);
            // events sent while connecting reach the client once the connection is confirmed,
            // which follows this listener: close only after that
            closer.schedule(client::disconnect, 200, TimeUnit.MILLISECONDS);
            return;
        }
        client.set(KEY_PFID, pfid);
        client.set(KEY_TOKEN, token);
        BackendServer.log(nsp + ": " + pfid + " authenticated");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pfid", pfid);
        client.sendEvent("authenticated", data);
    }

    /** The authenticated user of a socket, or null. */
    static String pfidOf(SocketIOClient client) {
        return client.has(KEY_PFID) ? client.<String>get(KEY_PFID) : null;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static int number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onSay(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String from = pfidOf(client);
        if (from == null) {
            return;
        }
        String to = text(data.get("to"));
        String content = text(data.get("content"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("to", to);
        reply.put("subject", to);
        reply.put("at", System.currentTimeMillis());
        if (users.get(to) == null) {
            reply.put("ret_code", RET_USER_NOT_FOUND);
            reply.put("ret_msg", "user not found");
            client.sendEvent("pmsg/v1/say", reply);
            return;
        }
        if (users.get(from).mobile.isEmpty()) {
            reply.put("ret_code", RET_BIND_MOBILE);
            reply.put("ret_msg", "Bind your phone to send private messages");
            client.sendEvent("pmsg/v1/say", reply);
            return;
        }
        if (content.trim().isEmpty()) {
            reply.put("ret_code", RET_EMPTY_MESSAGE);
            reply.put("ret_msg", "empty message");
            client.sendEvent("pmsg/v1/say", reply);
            return;
        }
        ImStore.Message message = im.add(from, to, content, number(data.get("msgType")));
        String sid = im.conversationId(from, to);
        reply.put("createAt", message.ts);
        reply.put("index", message.index);
        reply.put("sid", sid);
        reply.put("ret_code", 0);
        reply.put("ret_msg", "");
        client.sendEvent("pmsg/v1/say", reply);

        Map<String, Object> said = new LinkedHashMap<>();
        said.put("from", from);
        said.put("subject", from);
        said.put("content", content);
        said.put("msgType", message.msgType);
        said.put("createAt", message.ts);
        said.put("index", message.index);
        said.put("unread", im.unread(to, from));
        said.put("sid", sid);
        said.put("at", System.currentTimeMillis());
        said.put("ret_code", 0);
        said.put("ret_msg", "");
        for (SocketIOClient receiver : clientsOf(NSP_STATE, to)) {
            receiver.sendEvent("pmsg/v1/said", said);
        }
    }

    private void onMsgList(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String owner = pfidOf(client);
        if (owner == null) {
            return;
        }
        String other = text(data.get("subject"));
        List<Map<String, Object>> result = new ArrayList<>();
        for (ImStore.Message message : im.page(owner, other, text(data.get("index")), PAGE_SIZE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("from", message.from);
            item.put("subject", other);
            item.put("content", message.content);
            item.put("ts", message.ts);
            item.put("status", message.status);
            item.put("msgType", message.msgType);
            item.put("index", message.index);
            result.add(item);
        }
        im.markRead(owner, other);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("subject", other);
        reply.put("result", result);
        reply.put("at", System.currentTimeMillis());
        reply.put("ret_code", 0);
        reply.put("ret_msg", "");
        client.sendEvent("pmsg/v1/msglist", reply);
    }

    @SuppressWarnings("unchecked")
    private void onStatus(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String pfid = pfidOf(client);
        if (pfid != null) {
            states.put(pfid, new LinkedHashMap<>((Map<String, Object>) data));
        }
    }

    private List<SocketIOClient> clientsOf(String nsp, String pfid) {
        List<SocketIOClient> clients = new ArrayList<>();
        SocketIOServer current = server;
        if (current == null) {
            return clients;
        }
        for (SocketIOClient client : current.getNamespace(nsp).getAllClients()) {
            if (pfid.equals(pfidOf(client))) {
                clients.add(client);
            }
        }
        return clients;
    }

    private void closeSessions(String pfid, String token) {
        SocketIOServer current = server;
        if (current == null) {
            return;
        }
        for (String nsp : new String[]{NSP_STATE, NSP_CONTROL, NSP_CHAT}) {
            for (SocketIOClient client : clientsOf(nsp, pfid)) {
                if (!token.equals(client.get(KEY_TOKEN))) {
                    continue;
                }
                if (NSP_STATE.equals(nsp)) {
                    Map<String, Object> cmd = new LinkedHashMap<>();
                    cmd.put("cmd", "revoke");
                    client.sendEvent("cmd", cmd);
                }
                client.disconnect();
            }
        }
    }
}

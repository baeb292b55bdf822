package com.zaldanex.allclass.lib_livechat.socket;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaldanex.allclass.lib_livechat.config.SocketConfig;
import com.zaldanex.allclass.lib_livechat.exception.LoginException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * One Socket.IO connection for a SocketConfig. The host URL's path is the namespace (…/state,
 * …/control_nsp, …/chat_nsp). The handshake query carries who connects: accountId, the token
 * fields (anchorId, sessionUid) and the room fields; the server answers "authenticated" or
 * "unauthorized". Hosts are tried in list order: when the built-in reconnection gives up on one
 * host, the next one is taken.
 */
public class SocketIoClient {
    private static final String TAG = "SocketIoClient";

    private final SocketIoListener listener;
    private SocketConfig config;
    private Socket socket;
    private int hostIndex;
    private int reconnectAttempts;

    public SocketIoClient(SocketIoListener listener) {
        this.listener = listener;
    }

    /**
     * Closes any earlier connection, then connects to the current host of the config, or to the
     * next one when nextHost is set. Every name in the config's extras is listened for.
     */
    public synchronized void connect(SocketConfig config, boolean nextHost) throws LoginException {
        if (config == null) {
            throw new LoginException("config is null");
        }
        List<String> hosts = usableHosts(config);
        if (hosts.isEmpty()) {
            throw new LoginException("no host to connect to");
        }
        if (config != this.config) {
            hostIndex = 0;
            reconnectAttempts = 0;
        } else if (nextHost) {
            hostIndex++;
        }
        hostIndex = hostIndex % hosts.size();
        this.config = config;
        closeSocket();

        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = config.isAutoReconnect();
        options.reconnectionAttempts = config.getRetryCount();
        options.reconnectionDelay = config.getReconnectInterval();
        options.reconnectionDelayMax = config.getHeartbeatInterval();
        options.query = buildQuery(config);
        String url = hosts.get(hostIndex);
        try {
            socket = IO.socket(url, options);
        } catch (URISyntaxException e) {
            throw new LoginException("bad host " + url + ": " + e.getMessage());
        }
        ArrayList<String> events = config.getExtras();
        if (events != null) {
            for (final String event : events) {
                socket.on(event, args -> listener.onEvent(event, args));
            }
        }
        Log.d(TAG, "connect " + url);
        socket.connect();
    }

    /**
     * Sends only over a live connection; returns whether it was sent.
     */
    public boolean emit(String event, Object... args) {
        Socket current = socket;
        if (current == null || !current.connected()) {
            return false;
        }
        current.emit(event, args);
        return true;
    }

    /**
     * Connects again to the same host with the last config.
     */
    public void reconnect() throws LoginException {
        if (config == null) {
            throw new LoginException("not connected before");
        }
        connect(config, false);
    }

    public boolean isConnected() {
        Socket current = socket;
        return current != null && current.connected();
    }

    public synchronized void disconnect() {
        closeSocket();
    }

    public void onConnected() {
        reconnectAttempts = 0;
    }

    public void onReconnectAttempt() {
        reconnectAttempts++;
    }

    /**
     * The built-in reconnection gave up on this host: the next host is tried when there is one.
     */
    public void onReconnectFailed() {
        if (config == null || usableHosts(config).size() < 2) {
            return;
        }
        Log.w(TAG, "reconnect failed after " + reconnectAttempts + " attempts, next host");
        try {
            connect(config, true);
        } catch (LoginException e) {
            Log.e(TAG, "next host: " + e.getMessage());
        }
    }

    public SocketConfig getConfig() {
        return config;
    }

    private void closeSocket() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private static List<String> usableHosts(SocketConfig config) {
        List<String> hosts = new ArrayList<>();
        if (config.getHosts() != null) {
            for (String host : config.getHosts()) {
                if (!TextUtils.isEmpty(host)) {
                    hosts.add(host);
                }
            }
        }
        return hosts;
    }

    /**
     * The non-empty identity and room fields of the config, URL-encoded.
     */
    private static String buildQuery(SocketConfig config) {
        Uri.Builder query = new Uri.Builder();
        appendParam(query, "accountId", config.getAccountId());
        appendParam(query, "anchorId", config.getAnchorId());
        appendParam(query, "sessionUid", config.getSessionUid());
        appendParam(query, "token", config.getToken());
        appendParam(query, "roomKey", config.getRoomKey());
        appendParam(query, "roomId", config.getRoomId());
        appendParam(query, "nickname", config.getNickname());
        appendParam(query, "protocol", config.getProtocol());
        appendParam(query, "sessionKey", config.getSessionKey());
        appendParam(query, "appKey", config.getAppKey());
        appendParam(query, "clientType", config.getClientType());
        appendParam(query, "sendChannel", config.getSendChannel());
        appendParam(query, "version", config.getVersion());
        appendParam(query, "syncType", config.getSyncType() == null ? null : config.getSyncType().name());
        return query.build().getEncodedQuery();
    }

    private static void appendParam(Uri.Builder query, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            query.appendQueryParameter(name, value);
        }
    }
}

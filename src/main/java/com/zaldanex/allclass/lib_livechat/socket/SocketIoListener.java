package com.zaldanex.allclass.lib_livechat.socket;

/**
 * Receives every event the socket listens for, built-in (connect, reconnect_attempt …) or sent by
 * the server.
 */
public interface SocketIoListener {
    void onEvent(String event, Object... args);
}

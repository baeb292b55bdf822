package com.zaldanex.allclass.lib_livechat.handler;

/**
 * A room socket (chat or control server). It only carries the room's events, so it keeps no
 * state between connects.
 */
public class ChatSessionBuilder extends AbstractSocketClient {

    public ChatSessionBuilder(SocketEventCallback listener) {
        super(listener);
    }

    @Override
    public void reset() {
        // nothing to restore on a new connection: the room events come from the server again
    }

    @Override
    public Object getState() {
        return null;
    }
}

/*
 * AbstractSocketClient calls reset on "connect" and setReconnecting(true) on "authenticated"; it
 * does not call getState itself.
 */
package com.zaldanex.allclass.lib_livechat.handler;

public interface SocketControl {
    void reset();
    void setReconnecting(boolean reconnecting);
    Object getState();
}

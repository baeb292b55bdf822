package com.zaldanex.allclass.lib_livechat.handler;

import android.text.TextUtils;
import android.util.Log;

import com.zaldanex.allclass.lib_livechat.config.SocketConfig;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state socket: private messages (pmsg/v1/*), server commands (cmd) and the user's state,
 * sent as "status" {s, a, live_id}. The last room state (anchor or audience in a room) is kept in
 * lastState and sent again after a reconnect is authenticated.
 */
public class ChatClientBuilder extends AbstractSocketClient {
    public static final String EVENT_STATUS = "status";

    /**
     * The last anchor/audience status sent for a room; null outside a room.
     */
    public static JSONObject lastState;

    public ChatClientBuilder(SocketEventCallback listener) {
        super(listener);
        events.add("pmsg/v1/said");
        events.add("pmsg/v1/msglist");
        events.add("pmsg/v1/say");
        events.add("cmd");
    }

    public void updateState(SocketEvent.enmUserState state, SocketEvent.enmStateAction action) {
        updateState(state, action, null, null);
    }

    public void updateState(SocketEvent.enmUserState state, SocketEvent.enmStateAction action, SocketConfig config) {
        updateState(state, action, config == null ? null : config.getRoomKey(), config);
    }

    /**
     * Sends the state and returns the status message sent (or built, when offline).
     */
    public JSONObject updateState(SocketEvent.enmUserState state, SocketEvent.enmStateAction action,
                                  String roomKey, SocketConfig config) {
        JSONObject status = new JSONObject();
        try {
            status.put("s", stateCode(state));
            status.put("a", (action == null ? SocketEvent.enmStateAction.enmActionNull : action).getAcion());
            if (!TextUtils.isEmpty(roomKey)) {
                status.put("live_id", roomKey);
            }
        } catch (JSONException e) {
            Log.e(tag, "status: " + e.getMessage());
        }
        emit(EVENT_STATUS, status);
        return status;
    }

    /**
     * Sends the last room state again, so the server knows the user is back in the room.
     */
    public void reloginRoom() {
        if (lastState != null) {
            emit(EVENT_STATUS, lastState);
        }
    }

    @Override
    public void reset() {
        // a new connection starts unauthenticated; the room state follows on "authenticated"
    }

    /**
     * Called with true once the server has authenticated the connection.
     */
    @Override
    public void setReconnecting(boolean authenticated) {
        if (authenticated) {
            reloginRoom();
        }
    }

    @Override
    public Object getState() {
        return lastState;
    }

    /**
     * The "s" of a status message: 0 exit, 1 in the app, 2 audience, 3 anchor (as RoomSocketHandler
     * sends for the host seat).
     */
    private static String stateCode(SocketEvent.enmUserState state) {
        if (state == null) {
            return "1";
        }
        switch (state) {
            case enmExit:
                return "0";
            case enmAudience:
                return "2";
            case enmAnchor:
                return "3";
            default:
                return "1";
        }
    }
}

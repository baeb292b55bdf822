/*
 * Acts as the single hub between the websocket client and the chat UI. Static methods reach the
 * one instance held by SingletonHolder, whose ChatClientBuilder is created in the constructor with
 * this object as its event callback. handleEvent parses raw payloads into typed responses by event
 * name, and onEventResult routes those objects to ChatSession receivers registered by key and to
 * ConversationManager. changeState maps a user state and action onto the builder's updateState
 * calls, falling back to the config stored by setConfig. statusCallback, the revoke command,
 * onConversationLoaded and exit notify only the listener set by the last enterRoom, and skip it
 * while none is set.
 */
package com.zaldanex.allclass.lib_livechat.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zaldanex.allclass.lib_livechat.bean.ChatItem;
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse;
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity;
import com.zaldanex.allclass.lib_livechat.bean.ConversationSaidReponse;
import com.zaldanex.allclass.lib_livechat.conversation.ChatSession;
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager;
import com.zaldanex.allclass.lib_livechat.exception.LoginException;
import com.zaldanex.allclass.lib_livechat.handler.AbstractSocketClient;
import com.zaldanex.allclass.lib_livechat.handler.ChatClientBuilder;
import com.zaldanex.allclass.lib_livechat.handler.ConversationListener;
import com.zaldanex.allclass.lib_livechat.handler.SocketEventCallback;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket的callback的处理类
 */
public class ChatController implements SocketEventCallback {

    /**
     * Fallback config for changeState, written only by setConfig; enterRoom does not set it.
     */
    private SocketConfig config;
    /**
     * Conversation listener from the last enterRoom; null until then, and exit does not clear it.
     */
    private ConversationListener callback;
    /**
     * Receivers keyed by the string that the dispatch methods match against a payload's subject,
     * pfid or to field. The map is created on first register. Weak references let a session be
     * collected without unregistering, after which dispatch skips it.
     */
    private Map<String, WeakReference<ChatSession>> listeners;

    /**
     * Holder idiom: INSTANCE is created when the JVM first initializes this nested class on the
     * first getInstance call, which also makes creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ChatController INSTANCE = new ChatController();
    }

    public static ChatController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates the socket client with this controller as its SocketEventCallback, so its status and
     * event hooks land here.
     */
    public ChatController() {
        this.socketManager = AbstractSocketClient.clientBuilder(this);
    }

    private static ChatClientBuilder getManager() {
        return getInstance().socketManager;
    }

    public static ConversationListener getCallback() {
        return getInstance().callback;
    }

    private ChatClientBuilder socketManager;

    /**
     * 进入聊天室
     */
    public static void enterRoom(SocketConfig config) throws LoginException {
        // The listener is stored before connect, so status reported through statusCallback from
        // then on reaches it; it stays set even if connect throws LoginException.
        getInstance().callback = config.getCallback();
        getManager().connect(config);
    }

    public static void onAppBackground() {
        // Sends a background update only over a connected client; passing no config makes
        // changeState use the one from setConfig.
        if (getInstance().socketManager != null && getInstance().socketManager.isConnected()) {
            ChatController.changeState(SocketEvent.enmUserState.enmAppBackground, null, null);
        }
    }

    public static void onAppFront() {
        if (getInstance().socketManager != null && getInstance().socketManager.isConnected()) {
            ChatController.changeState(SocketEvent.enmUserState.enmAppFront, null, null);
        }
    }
    /**
     * 退出聊天室
     */
    public static void exit() {
        // Room id and conversation cache are cleared first, the exit state is issued before close
        // while the client is still open, and the listener is told to log out last.
        RoomState.currentRoomId = null;
        ConversationManager.getInstance().clear();
        changeState(SocketEvent.enmUserState.enmExit, SocketEvent.enmStateAction.enmActionNull, null);
        getManager().close();
        if (getInstance().callback != null) {
            getInstance().callback.logout();
        }
    }

    public void setCurrentRoomId(String roomId) {
        // Writes the static RoomState field, so every caller of RoomState.resolveRoomId sees this
        // value.
        RoomState.currentRoomId = roomId;
    }

    @Override
    public void statusCallback(SocketEvent.enmSocketStatus status) {
        if (callback != null) {
            callback.statusCallback(status);
        }
    }

    public static void setConfig(SocketConfig config) {
        getInstance().config = config;
    }

    @Override
    public Object handleEvent(String event, Object[] args) {
        // Turns the first argument's string form into the typed object for known events, and
        // unknown events give null. For cmd, optString returns the cmd field, or an empty string
        // when absent. Malformed JSON is printed and yields null. Handled events need at least one
        // argument.
        Object object = null;
        switch (event) {
            case "pmsg/v1/said":
                object = JSON.parseObject(args[0].toString(), ConversationSaidReponse.class);
                break;
            case "pmsg/v1/msglist"://session列表
                object = JSON.parseObject(args[0].toString(), ChatSessionEntity.class);
                break;
            case "pmsg/v1/say"://发言
                object = JSON.parseObject(args[0].toString(), ChatSayResponse.class);
                break;
            case "cmd":
                try {
                    JSONObject data = new JSONObject(args[0].toString());
                    return data.optString("cmd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return object;
    }

    public void stopSocket() {
        if (socketManager != null) {
            socketManager.releaseResources();
        }
    }

    /**
     * send event
     */
    public boolean sendEvent(String event, Object... params) {
        return getManager().emit(event, params);
    }

    @Override
    public void onEventResult(String event, Object[] params, Object object) {
        // Each branch checks the object's type before casting, so a null or mismatched result,
        // such as a failed parse, is ignored. A said response goes first to the session keyed by
        // its pfid and then to ConversationManager. A cmd of revoke, in any letter case, triggers
        // tickOut.
        switch (event) {
            case "pmsg/v1/said":
                if (object != null && object instanceof ConversationSaidReponse) {
                    ConversationSaidReponse response = (ConversationSaidReponse) object;
                    dispatchSaid(response);
                    ConversationManager.getInstance().handleSaid(response, callback);
                }
                break;
            case "pmsg/v1/msglist"://session列表
                if (object != null && object instanceof ChatSessionEntity) {
                    ChatSessionEntity entity = (ChatSessionEntity) object;
                    dispatchSession(entity);
                }
                break;
            case "pmsg/v1/say":
                if (object != null && object instanceof ChatSayResponse) {
                    dispatchSay((ChatSayResponse) object);
                }
                break;
            case "cmd":
                //is revoke
                if (object != null && object instanceof String) {
                    String serverCmd = object.toString();
                    if (serverCmd.equalsIgnoreCase("revoke")) {
                        if (callback != null) {
                            callback.tickOut();
                        }
                    }
                }
                break;

        }
    }

    public void onConversationLoaded() {
        // Reports load success and then the total unread count from ConversationManager, passing
        // null as the first argument to updateUnreadMsgNum.
        if (callback != null) {
            callback.conversationLoadSuccess();
            callback.updateUnreadMsgNum(null, ConversationManager.getInstance().getTotalUnread());
        }
    }

    /**
     * 改变websocket的状态
     */
    public static void changeState(SocketEvent.enmUserState state, SocketEvent.enmStateAction action, SocketConfig config) {
        // With no config given, the one from setConfig is used. For enmInApp with no action, the
        // in-app state is sent first and then, if a config exists, the room state: isSameUser
        // picks anchor with streaming, otherwise audience with no action. For example, roomKey 42
        // and accountId 42 give anchor. Leave-room is dropped when no config is found.
        if (config == null) config = getInstance().config;
        switch (state) {
            case enmInApp:
                if (action == SocketEvent.enmStateAction.enmActionNull) {
                    getManager().updateState(state, action, null, null);
                    if (config != null) {
                        getManager().updateState(SocketConfig.isSameUser(config) ? SocketEvent.enmUserState.enmAnchor : SocketEvent.enmUserState.enmAudience,
                            SocketConfig.isSameUser(config) ? SocketEvent.enmStateAction.enmActionStreaming : SocketEvent.enmStateAction.enmActionNull,
                            config.getRoomKey(), config);
                    }
                } else if (action == SocketEvent.enmStateAction.enmActionLeaveRoom) {
                    if (config != null) {
                        getManager().updateState(state, action, config.getRoomKey(), config);
                    }
                }
                break;
            case enmAnchor:
            case enmAudience:
                if (config != null) {
                    // Only anchor and audience updates record their result in lastState.
                    ChatClientBuilder.lastState = getManager().updateState(state, action, config.getRoomKey(), config);
                }
                break;
            case enmExit: {
                getManager().updateState(state, action, null, null);
            }
            break;

            case enmAppBackground: {
                // Both app-state branches use the two-argument updateState. The state is in-app
                // when no config is known, otherwise anchor or audience as in enmInApp, tagged
                // with the background or front action.
                getManager().updateState(config == null ? SocketEvent.enmUserState.enmInApp : SocketConfig.isSameUser(config) ? SocketEvent.enmUserState.enmAnchor : SocketEvent.enmUserState.enmAudience, SocketEvent.enmStateAction.enmActionAppBackground);
            }
            break;
            case enmAppFront: {
                getManager().updateState(config == null ? SocketEvent.enmUserState.enmInApp : SocketConfig.isSameUser(config) ? SocketEvent.enmUserState.enmAnchor : SocketEvent.enmUserState.enmAudience,
                    SocketEvent.enmStateAction.enmActionAppFront);
            }
            break;
            case enmFromFloatView:
                // This branch does not check config; with none, isSameUser returns false, so
                // audience is chosen and null is passed on as the config.
                getManager().updateState(SocketConfig.isSameUser(config) ? SocketEvent.enmUserState.enmAnchor : SocketEvent.enmUserState.enmAudience,
                    SocketConfig.isSameUser(config) ? SocketEvent.enmStateAction.enmActionStreaming : SocketEvent.enmStateAction.enmActionNull,
                    config);
                break;
            case enmReloginRoom:
                // Relogin is left to the client; any other state falls to default and does
                // nothing.
                getManager().reloginRoom();
                break;
            default:

                break;
        }
    }

    /**
     * 注册聊天
     */
    public void registerReceiver(String appKey, ChatSession session) {
        // The map is created on first use, and registering again with the same key replaces the
        // earlier session.
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(appKey, new WeakReference<>(session));
    }

    /**
     * 取消注册聊天
     */
    public void unregisterReceiver(String appKey) {
        // Empty or null keys are never removed, and removal is only by exact key.
        if (listeners != null && listeners.containsKey(appKey) && !TextUtils.isEmpty(appKey)) {
            listeners.remove(appKey);
        }
    }

    public void dispatchSession(ChatSessionEntity entity) {
        // Routes a session list to the receiver keyed by the entity's subject. Lists with an empty
        // subject, no receiver or a collected session are dropped.
        if (listeners == null) {
            return;
        }
        String key = entity.getSubject();
        if (!TextUtils.isEmpty(key) && listeners.containsKey(key)) {
            WeakReference<ChatSession> reference = listeners.get(key);
            if (reference != null && reference.get() != null) {
                reference.get().handleChatList(entity);
            }
        }
    }

    public void dispatchSaid(ConversationSaidReponse response) {
        // Same lookup as dispatchSession, but keyed by the response's pfid.
        if (listeners == null) {
            return;
        }
        String pfid = response.getPfid();
        if (!TextUtils.isEmpty(pfid) && listeners.containsKey(pfid)) {
            WeakReference<ChatSession> reference = listeners.get(pfid);
            if (reference != null && reference.get() != null) {
                reference.get().handleSaid(response);
            }
        }
    }

    public void dispatchSay(ChatSayResponse response) {
        // The lookup key is the recipient from getTo. If that receiver exists but its session was
        // collected, the method returns before anything reaches ConversationManager.
        if (listeners == null) {
            return;
        }
        String pfid = response.getTo();
        ChatItem item = null;
        if (!TextUtils.isEmpty(pfid) && listeners.containsKey(pfid)) {
            WeakReference<ChatSession> reference = listeners.get(pfid);
            if (reference != null && reference.get() != null) {
                item = reference.get().handleSayResponse(response);
            } else {
                return;
            }
        }
        // Only a say with ret_code 0 that a live session turned into a ChatItem is echoed to
        // ConversationManager. The echo is a said response built from the say's index, its
        // recipient, its creation time and the item's content. With no registered receiver, item
        // stays null and nothing is echoed.
        if (!TextUtils.isEmpty(pfid) && response.getRet_code() == 0 && item != null &&
            response.getRet_code() == 0) {
            ConversationSaidReponse saidResponse = new ConversationSaidReponse();
            saidResponse.setIndex(response.getIndex());
            saidResponse.setPfid(pfid);
            saidResponse.setTs(response.getCreateAt());
            saidResponse.setContent(item.getContent());
            ConversationManager.getInstance().handleSaid(saidResponse, callback);
        }
    }
}

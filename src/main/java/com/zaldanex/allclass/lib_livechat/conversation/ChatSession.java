package com.zaldanex.allclass.lib_livechat.conversation;

import android.util.Log;

import com.zaldanex.allclass.lib_livechat.bean.ChatItem;
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse;
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity;
import com.zaldanex.allclass.lib_livechat.bean.ConversationSaidReponse;
import com.zaldanex.allclass.lib_livechat.config.ChatController;
import com.zaldanex.allclass.lib_livechat.handler.ChatMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The chat with one user (pfid). Register it with ChatController.registerReceiver(pfid, session)
 * (held weakly) to get that user's history pages, incoming messages and the replies to own sends.
 * Own messages wait in send order until the server's reply (pmsg/v1/say) names their index.
 */
public class ChatSession {
    public static final String EVENT_SAY = "pmsg/v1/say";
    public static final String EVENT_MSGLIST = "pmsg/v1/msglist";
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SEND_ERR = 2;

    private final String pfid;
    private final ChatMessageListener listener;
    private final LinkedList<ChatItem> sending = new LinkedList<>();

    public ChatSession(String pfid, ChatMessageListener listener) {
        this.pfid = pfid;
        this.listener = listener;
    }

    public String getPfid() {
        return pfid;
    }

    /**
     * Sends {to, content, msgType}; false when the state socket could not send it.
     */
    public boolean say(ChatItem item) {
        JSONObject message = new JSONObject();
        try {
            message.put("to", pfid);
            message.put("content", item.getContent());
            message.put("msgType", item.getMsgType());
        } catch (JSONException e) {
            Log.e("ChatSession", "say: " + e.getMessage());
            return false;
        }
        synchronized (sending) {
            sending.add(item);
        }
        if (!ChatController.getInstance().sendEvent(EVENT_SAY, message)) {
            synchronized (sending) {
                sending.remove(item);
            }
            return false;
        }
        return true;
    }

    /**
     * Asks for the page of history before the message with beforeIndex (the newest page when
     * empty).
     */
    public boolean requestChatList(String beforeIndex) {
        JSONObject request = new JSONObject();
        try {
            request.put("subject", pfid);
            request.put("index", beforeIndex == null ? "" : beforeIndex);
        } catch (JSONException e) {
            return false;
        }
        return ChatController.getInstance().sendEvent(EVENT_MSGLIST, request);
    }

    public void handleChatList(ChatSessionEntity entity) {
        if (listener != null) {
            listener.onChatListResponse(entity);
        }
    }

    public void handleSaid(ConversationSaidReponse response) {
        ChatItem<Object> item = new ChatItem<>();
        item.setFrom(response.getPfid());
        item.setSubject(response.getSubject());
        item.setContent(response.getContent());
        item.setTs(response.getTs());
        item.setIndex(response.getIndex());
        item.parse();
        if (listener != null) {
            listener.onSaid(item);
        }
    }

    /**
     * Matches the reply with the oldest message still waiting; returns it, or null when none
     * waits.
     */
    public ChatItem handleSayResponse(ChatSayResponse response) {
        ChatItem item;
        synchronized (sending) {
            item = sending.poll();
        }
        if (item == null) {
            return null;
        }
        if (response.getRet_code() == 0) {
            item.setIndex(response.getIndex());
            if (response.getCreateAt() > 0) {
                item.setTs(response.getCreateAt());
            }
            item.setClient_state(STATE_DEFAULT);
        } else {
            item.setClient_state(STATE_SEND_ERR);
        }
        if (listener != null) {
            listener.onChatSayResponse(response, item);
        }
        return item;
    }
}

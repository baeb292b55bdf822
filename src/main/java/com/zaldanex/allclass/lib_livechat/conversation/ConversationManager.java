/*
 * Keeps the conversation list in a CopyOnWriteArrayList, newest first. handleSaid adds a user's
 * conversation or moves it to the top, and the mark and delete methods change items in place or
 * remove them. Each of these changes reports the new unread total to a ConversationListener.
 * handleSaid gets its listener from the caller, the others from ChatController.getCallback. find
 * and getTotalUnread iterate over a snapshot while other threads change the list.
 */
package com.zaldanex.allclass.lib_livechat.conversation;

import android.text.TextUtils;

import com.zaldanex.allclass.lib_livechat.bean.ChatItem;
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem;
import com.zaldanex.allclass.lib_livechat.bean.ConversationSaidReponse;
import com.zaldanex.allclass.lib_livechat.config.ChatController;
import com.zaldanex.allclass.lib_livechat.handler.ConversationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversation list: one item per user with the last message and the unread count the server
 * reports. Changes are told to the ConversationListener of the IM connection.
 */
public class ConversationManager {
    public static final ConversationManager instance = new ConversationManager();

    private final List<ConversationItem<Object>> conversations = new CopyOnWriteArrayList<>();

    public static ConversationManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy, so later changes show in the caller's list.
     */
    public List<ConversationItem<Object>> getConversations() {
        return conversations;
    }

    /**
     * A message from or to response's pfid: its conversation moves to the top with this text,
     * time and unread count. A new conversation asks the listener to look the user up.
     */
    public void handleSaid(ConversationSaidReponse response, ConversationListener listener) {
        String pfid = response.getPfid();
        if (TextUtils.isEmpty(pfid)) {
            return;
        }
        ConversationItem<Object> item = find(pfid);
        boolean isNew = item == null;
        if (isNew) {
            item = new ConversationItem<>();
            item.setPfid(pfid);
        } else {
            // Removed and put back at index 0, so the list stays ordered by latest message.
            conversations.remove(item);
        }
        item.setTs(response.getTs() > 0 ? response.getTs() : System.currentTimeMillis());
        item.setMsgContentText(displayText(response.getContent()));
        // The server's count replaces the old one instead of adding to it. With A at 2 and B at 1,
        // a message for B with unread 3 puts B first and makes the total 5.
        item.setUnread(response.getUnread());
        conversations.add(0, item);
        if (listener != null) {
            // The user lookup is asked only for a conversation created by this call.
            if (isNew && item.getUser_info() == null) {
                listener.queryUserInfo(pfid);
            }
            listener.onReceiveChat(item);
            listener.updateUnreadMsgNum(item, getTotalUnread());
        }
    }

    public void markItemRead(ConversationItem<?> item) {
        // Already read: no callback.
        if (item == null || item.getUnread() == 0) {
            return;
        }
        item.setUnread(0);
        ConversationListener listener = ChatController.getCallback();
        if (listener != null) {
            listener.updateUnreadMsgNum(item, getTotalUnread());
        }
    }

    public void markPfidRead(String pfid) {
        if (!TextUtils.isEmpty(pfid)) {
            markItemRead(find(pfid));
        }
    }

    public void deleteConversation(ConversationItem<?> item) {
        // An item that is not in the list reports nothing.
        if (item == null || !conversations.remove(item)) {
            return;
        }
        ConversationListener listener = ChatController.getCallback();
        if (listener != null) {
            listener.delConversation(item);
            listener.updateUnreadMsgNum(null, getTotalUnread());
        }
    }

    /**
     * Sums over a snapshot of the list; 0 when it is empty.
     */
    public int getTotalUnread() {
        int total = 0;
        for (ConversationItem<Object> item : conversations) {
            total += item.getUnread();
        }
        return total;
    }

    /**
     * Empties the list without telling any listener.
     */
    public void clear() {
        conversations.clear();
    }

    private ConversationItem<Object> find(String pfid) {
        for (ConversationItem<Object> item : conversations) {
            if (pfid.equals(item.getPfid())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The text shown in the list: a structured message shows its text, else its title.
     */
    private static String displayText(String content) {
        // parse fills real_content only for text starting with '{' that fastjson can read, so
        // plain text comes back unchanged; {"title":"Hi"} with no content shows Hi.
        ChatItem<Object> message = new ChatItem<>();
        message.setContent(content);
        message.parse();
        if (message.getReal_content() == null) {
            return content;
        }
        String text = message.getReal_content().getContent();
        return TextUtils.isEmpty(text) ? message.getReal_content().getTitle() : text;
    }
}

/*
 * Callbacks for chat-session traffic: a session list response, the server's reply to a sent
 * message paired with that message's ChatItem, and messages said in the session.
 */
package com.zaldanex.allclass.lib_livechat.handler;

import com.zaldanex.allclass.lib_livechat.bean.ChatItem;
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse;
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity;

public interface ChatMessageListener {
    void onChatListResponse(ChatSessionEntity response);
    void onChatSayResponse(ChatSayResponse response, ChatItem msg);
    void onSaid(ChatItem msg);
}

/*
 * Callbacks for a conversation list: load completion, incoming and deleted ConversationItem
 * entries, unread count changes, a lookup keyed by pfid, logout, tickOut, and socket status as
 * SocketEvent.enmSocketStatus values.
 */
package com.zaldanex.allclass.lib_livechat.handler;

import com.zaldanex.allclass.lib_livechat.bean.ConversationItem;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

public interface ConversationListener {
    void conversationLoadSuccess();
    void onReceiveChat(ConversationItem chat);
    void updateUnreadMsgNum(ConversationItem chat, int unreadNum);
    void delConversation(ConversationItem chat);
    void queryUserInfo(String pfid);//查询用户信息
    void logout();
    void tickOut();
    void statusCallback(SocketEvent.enmSocketStatus event);
}

package com.zaldanex.allclass.lib_livechat.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * One private message. from/subject are the sender and the other party, msgType one of
 * ChatMsgType, status -1 a withdrawn message; index is the server's key (empty until the server
 * has taken the message), client_state the sending state shown on the own bubble. user_info is
 * filled by the app for display.
 */
public class ChatItem<T> {
    @JSONField(serialize = false, deserialize = false)
    private T user_info;
    private String content;
    private long ts;
    private String from;
    private String subject;
    private int client_state;
    private int status;
    private int msgType;
    private String index;
    private ConversationContent real_content;

    /**
     * Reads a JSON-object content into real_content and, when the message came without a type,
     * takes the type from it: a link or title makes an image-text-link, an image alone an image.
     * Plain text is left as it is (type text).
     */
    public void parse() {
        if (real_content == null && content != null && content.trim().startsWith("{")) {
            try {
                real_content = JSON.parseObject(content, ConversationContent.class);
            } catch (RuntimeException e) {
                real_content = null;
            }
        }
        if (msgType == ChatMsgType.TEXT && real_content != null) {
            if (!isEmpty(real_content.getLiveurl()) || !isEmpty(real_content.getTitle())) {
                msgType = ChatMsgType.IMG_TEXT_LINK;
            } else if (!isEmpty(real_content.getImgurl())) {
                msgType = ChatMsgType.IMG;
            }
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public T getUser_info() {
        return user_info;
    }

    public void setUser_info(T user_info) {
        this.user_info = user_info;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getClient_state() {
        return client_state;
    }

    public void setClient_state(int client_state) {
        this.client_state = client_state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public ConversationContent getReal_content() {
        return real_content;
    }

    public void setReal_content(ConversationContent real_content) {
        this.real_content = real_content;
    }
}

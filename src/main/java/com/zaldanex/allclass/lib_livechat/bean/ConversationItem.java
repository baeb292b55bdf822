package com.zaldanex.allclass.lib_livechat.bean;

/**
 * One row of the conversation list: the other user (pfid, user_info once the app has looked it
 * up), unread count, time and text of the last message.
 */
public class ConversationItem<T> {
    private T user_info;
    private String pfid;
    private int unread;
    private long ts;
    private String msgContentText;

    public T getUser_info() {
        return user_info;
    }

    public void setUser_info(T user_info) {
        this.user_info = user_info;
    }

    public String getPfid() {
        return pfid;
    }

    public void setPfid(String pfid) {
        this.pfid = pfid;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getMsgContentText() {
        return msgContentText;
    }

    public void setMsgContentText(String msgContentText) {
        this.msgContentText = msgContentText;
    }
}

/*
 * Bean for a received conversation message, extending the shared response fields with sender,
 * content, timestamp, index and unread count. fastjson annotations bind the JSON keys "from" and
 * "createAt" to the fields pfid and ts, so two Java names differ from the names on the wire.
 */
package com.zaldanex.allclass.lib_livechat.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ConversationSaidReponse extends BaseResponse{
    /**
     * The annotation makes fastjson read and write this field under the key "from" instead of
     * "pfid".
     */
    @JSONField(name="from")
    private String pfid;//对方ID
    private String content;//内容
    /**
     * The value is stored as ts but is serialized under "createAt".
     */
    @JSONField(name="createAt")
    private long ts;//时间戳
    private String index;//本条聊天的索引值
    private int unread;//未读数位

    public String getPfid() {
        return pfid;
    }

    public void setPfid(String pfid) {
        this.pfid = pfid;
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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}

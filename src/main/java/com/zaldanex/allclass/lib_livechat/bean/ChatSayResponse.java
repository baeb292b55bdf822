/*
 * Reply bean for a sent chat message, adding recipient, creation time and dialogue index to the
 * inherited response fields.
 */
package com.zaldanex.allclass.lib_livechat.bean;

public class ChatSayResponse extends BaseResponse {
    private String to;//消息接受者的subject
    /**
     * A primitive long, so it reads 0 when absent.
     */
    private long createAt;//消息创建的时间
    private String index;//该对话的唯一主键
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}

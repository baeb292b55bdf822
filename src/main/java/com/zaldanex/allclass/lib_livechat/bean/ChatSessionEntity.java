package com.zaldanex.allclass.lib_livechat.bean;

import java.util.List;

/**
 * One page of the message history with one user (pmsg/v1/msglist); subject is that user.
 */
public class ChatSessionEntity extends BaseResponse {
    private List<ChatItem<Object>> result;

    public List<ChatItem<Object>> getResult() {
        return result;
    }

    public void setResult(List<ChatItem<Object>> result) {
        this.result = result;
    }
}

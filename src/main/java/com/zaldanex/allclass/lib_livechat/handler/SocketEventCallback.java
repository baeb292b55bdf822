package com.zaldanex.allclass.lib_livechat.handler;

import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

/**
 * 事件回调
 */
public interface SocketEventCallback {
    /**
     * 处理返回的数据
     * @param name 事件名称
     * @param args 返回的数据
     * @return 用户处理后需要继续流转的数据
     */
    Object handleEvent(String name, Object[] args);

    /**
     * 事件回调，其中包含了分发事件
     * @param eventName 事件名称
     * @param args 回调数据
     * @param result 用户数据
     */
    void onEventResult(String eventName, Object[] args, Object result);

    /**
     * 到底产生了那些事件，通过状态反馈出去
     * @param event 状态
     */
    void statusCallback(SocketEvent.enmSocketStatus event);
}

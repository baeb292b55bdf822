/*
 * Describes one socket connection as an immutable AutoValue value: AutoValue_SocketConfig
 * implements the abstract getters, and values are set through the nested Builder. builder()
 * pre-sets defaults, so a caller overrides only what differs before build(). isSameUser compares
 * the room key with the account id, which ChatController uses to choose anchor over audience
 * state.
 */
package com.zaldanex.allclass.lib_livechat.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.zaldanex.allclass.lib_livechat.handler.ConversationListener;
import com.zaldanex.allclass.lib_livechat.handler.SocketEventCallback;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 建立socket链接的配置类
 */
@AutoValue
public abstract class SocketConfig {

    /**
     * 主机地址
     */
    @Nullable
    public abstract String getHost();

    /**
     * 路径
     */
    @Nullable
    public abstract String getPath();
    /**
     * appkey
     */
    @Nullable
    public abstract String getAppKey();

    /**
     * token
     */
    @Nullable
    public abstract String getToken();
    /**
     * app session key
     */
    @Nullable
    public abstract String getSessionKey();
    /**
     * the user's access token on room sockets
     */
    @Nullable
    public abstract String getSessionUid();
    /**
     * 账户id
     */
    @NonNull
    public abstract String getAccountId();

    /**
     * roomKey
     */
    @NonNull
    public abstract String getRoomKey();

    /**
     * 主播id
     */
    @NonNull
    public abstract String getAnchorId();
    /**
     * 昵称
     */
    @Nullable
    public abstract String getNickname();

    /**
     * 客户端类型
     */
    @NonNull
    public abstract String getClientType();

    /**
     * 发送message等消息的渠道
     */
    public abstract String getSendChannel();

    /**
     * 该链接的协议
     */
    @Nullable
    public abstract String getProtocol();
    /**
     * 扩展字段
     */
    public abstract ArrayList<String> getExtras();

    /**
     * 服务器地址列表
     */
    public abstract List<String> getHosts();
    /**
     * 备用的服务器地址
     */
    public abstract List<String> getBackupHosts();

    /**
     * 是否自动重连
     */
    public abstract boolean isAutoReconnect();
    /**
     * 订阅的主题
     */
    public abstract List<String> getTopics();
    /**
     * 同步类型
     */
    public abstract SocketEvent.enmStateSynType getSyncType();

    /**
     * websocket的监听
     */
    @Nullable
    public abstract SocketEventCallback getListener();

    /**
     * Conversation listener that ChatController.enterRoom stores; RoomConnector does not copy it
     * into its per-session configs, so those configs carry null.
     */
    @Nullable
    public abstract ConversationListener getCallback();

    /**
     * 房间id
     */
    @Nullable
    public abstract String getRoomId();

    public static Builder builder() {
        return new AutoValue_SocketConfig.Builder()
        .setVersion("1.0.0")
        .setLogTag("LangSocket")
        .setHosts(Arrays.asList(""))
        .setBackupHosts(Arrays.asList(""))
        .setTopics(Arrays.asList(""))
        .setExtras(new ArrayList<>())
        .setToken("")
        .setAnchorId("")
        .setRoomKey("")
        .setAccountId("")

        .setCallback(null)
        .setHost("")
        .setPath("")
        .setAppKey("")
        .setSessionKey("")
        .setSessionUid("")
        .setAutoReconnect(false)
        .setListener(null)
        .setNickname("")
        .setProtocol("")
        .setSyncType(SocketEvent.enmStateSynType.enmDefault)
        .setClientType("Android")
        .setSendChannel("user")

        .setRetryCount(10)
        .setHeartbeatInterval(30 * 1000)
        .setReconnectInterval(1000)
        ;
    }

    /**
     * Primitive properties cannot be null and must be set before build(), which builder() does.
     */
    public abstract int getRetryCount();
    public abstract int getHeartbeatInterval();
    public abstract int getReconnectInterval();
    @NonNull
    public abstract String getVersion();

    @Nullable
    public abstract String getLogTag();

    /**
     * Returns true only when the room key and account id are both non-empty and equal. For
     * example, roomKey u7 with accountId u7 gives true. An empty room key gives false even if the
     * account id is also empty, and a null config gives false.
     */
    public static boolean isSameUser(SocketConfig config){
	    if (config == null) {
		    return false;
	    }else if (TextUtils.isEmpty(config.getRoomKey()) || TextUtils.isEmpty(config.getAccountId())){
		    return false;
	    }else {
		    return TextUtils.equals(config.getRoomKey(), config.getAccountId());
	    }
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setHost(String host);

        public abstract Builder setRetryCount(int value);
        public abstract Builder setPath(String path);
        public abstract Builder setAppKey(String appKey);
        public abstract Builder setToken(String token);
        public abstract Builder setSessionKey(String sessionKey);
        public abstract Builder setSessionUid(String sessionUid);
        public abstract Builder setAccountId(String accountId);
        public abstract Builder setClientType(String clientType);
        public abstract Builder setNickname(String nickname);
        public abstract Builder setExtras(ArrayList<String> extras);

        public abstract Builder setHosts(List<String> hosts);
        public abstract Builder setBackupHosts(List<String> backupHosts);
        public abstract Builder setAutoReconnect(boolean autoReconnect);
        public abstract Builder setTopics(List<String> topicsList);

        public abstract Builder setListener(SocketEventCallback listener);
        public abstract Builder setCallback(ConversationListener callback);
        public abstract Builder setSyncType(SocketEvent.enmStateSynType syncType);

        public abstract Builder setRoomId(String roomId);
        public abstract Builder setRoomKey(String roomKey);

        public abstract Builder setLogTag(String logTag);
        public abstract Builder setAnchorId(String anchorId);
        public abstract Builder setSendChannel(String sendChannel);
        public abstract Builder setProtocol(String protocol);
        public abstract Builder setHeartbeatInterval(int heartbeatInterval);
        public abstract Builder setReconnectInterval(int reconnectInterval);
        public abstract Builder setVersion(String version);

        public abstract SocketConfig build();

    }

    /**
     * Unconditionally returns true and reads no config state.
     */
    public static boolean isAvailable() {
        return true;
    }

}

/*
 * Keeps two room socket sessions built from one SocketConfig. The primary connects to the
 * configured hosts with auto-reconnect and carries say messages; the secondary connects to the
 * backup hosts without it and carries other emitted events. login stores the config and lazily
 * creates both sessions. Sending on a disconnected session triggers a relogin with the stored
 * config and returns false. State changes go through ChatController.changeState with the stored
 * config, and leaveRoom clears it and closes both sessions.
 */
package com.zaldanex.allclass.lib_livechat.config;

import android.util.Log;

import com.zaldanex.allclass.lib_livechat.handler.AbstractSocketClient;
import com.zaldanex.allclass.lib_livechat.handler.ChatClientBuilder;
import com.zaldanex.allclass.lib_livechat.handler.ChatSessionBuilder;
import com.zaldanex.allclass.lib_livechat.exception.LoginException;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

import java.util.List;

import org.json.JSONObject;

public class RoomConnector {
	private ChatSessionBuilder primaryClient;
	private ChatSessionBuilder secondaryClient;
	/**
	 * Last config passed to login; null before any login and after leaveRoom, which makes relogin
	 * do nothing.
	 */
	private SocketConfig config;

	/**
	 * 重新连接聊天室
	 */
	private void relogin() {
		if (config != null) {
			login(config);
		}
	}

	public void login(SocketConfig config){
		this.config = config;
		// Sessions are created once and reused by later logins, including after leaveRoom closes
		// them, and both share the caller's listener.
		if (primaryClient == null) {
			primaryClient = AbstractSocketClient.sessionBuilder(config.getListener());
		}
		if (secondaryClient == null) {
			secondaryClient = AbstractSocketClient.sessionBuilder(config.getListener());
		}
		// Each session connects on its own, so a failed primary connect does not stop the secondary.
		try {
			primaryClient.connect(buildConfig(config, config.getHosts(), true));
		} catch (LoginException e) {
			e.printStackTrace();
			Log.e(this.config.getLogTag(), "loginRoom:" + e.getMessage());
		}
		try {
			secondaryClient.connect(buildConfig(config, config.getBackupHosts(), false));
		} catch (LoginException e) {
			e.printStackTrace();
			Log.e(this.config.getLogTag(), "loginRoom:" + e.getMessage());
		}
	}

	/**
	 * 主播暂停直播
	 */
	public void pauseAnchor(){
		// If config is null here, changeState falls back to ChatController's stored config.
		ChatController.changeState(SocketEvent.enmUserState.enmAnchor, SocketEvent.enmStateAction.enmActionAnchorPause, config);
	}

	/**
	 * 离开房间
	 */
	public void leaveRoom(){
		// The leave state is sent before config is cleared, so it carries this room's key; after
		// that, relogin does nothing until the next login.
		ChatClientBuilder.lastState = null;
		ChatController.changeState(SocketEvent.enmUserState.enmInApp, SocketEvent.enmStateAction.enmActionLeaveRoom, config);
		config = null;
		if (primaryClient != null) {
			primaryClient.close();
		}
		if (secondaryClient != null) {
			secondaryClient.close();
		}
	}

	public void anchorBack(){
		ChatController.changeState(SocketEvent.enmUserState.enmAnchor, SocketEvent.enmStateAction.enmActionAnchorBack, config);
	}

	/**
	 * 聊天室发言
	 */
	public boolean sendSay(JSONObject object) {
		boolean flag = false;
		// A disconnected primary starts a relogin and returns false; the message is neither queued
		// nor resent. When connected, the result is emit's own.
		if (primaryClient == null || !primaryClient.isConnected()) {
			relogin();
		} else {
			return primaryClient.emit("say", object);
		}
		return flag;
	}

	/**
	 * 发送事件
	 */
	public boolean emit(String event, Object...params){
		boolean flag = false;
		// Same pattern as sendSay, but over the secondary session.
		if (secondaryClient == null || !secondaryClient.isConnected()) {
			relogin();
		} else {
			return secondaryClient.emit(event, params);
		}
		return flag;
	}

	/**
	 * Topics, backup hosts and callback are not copied and fall back to the builder() defaults.
	 * Auto-reconnect is on only for the primary.
	 */
	private SocketConfig buildConfig(SocketConfig config, List<String> urls, boolean primary) {
		// Every other copied field is shared, so the two sessions differ only in hosts and
		// auto-reconnect.
		return SocketConfig.builder()
			.setHosts(urls)
			.setAccountId(config.getAccountId())
			.setSendChannel(config.getSendChannel())
			.setClientType(config.getClientType())
			.setExtras(config.getExtras())
			.setRoomId(config.getRoomId())
			.setListener(config.getListener())
			.setAutoReconnect(primary)
			.setReconnectInterval(config.getReconnectInterval())
			.setHeartbeatInterval(config.getHeartbeatInterval())
			.setRetryCount(config.getRetryCount())
			.setNickname(config.getNickname())
			.setProtocol(config.getProtocol())
			.setSyncType(config.getSyncType())
			.setSessionKey(config.getSessionKey())
			.setSessionUid(config.getSessionUid())
			.setToken(config.getToken())
			.setAppKey(config.getAppKey())
			.setPath(config.getPath())
			.setHost(config.getHost())
			.setRoomKey(config.getRoomKey())
			.setAnchorId(config.getAnchorId())
			.setLogTag(config.getLogTag())
			.setVersion(config.getVersion())
			.build();
	}
}

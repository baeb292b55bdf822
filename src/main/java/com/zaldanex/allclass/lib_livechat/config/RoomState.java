/*
 * Keeps the current room id in a shared static field; resolveRoomId returns it, else the config's
 * anchor id, else an empty string.
 */
package com.zaldanex.allclass.lib_livechat.config;

import android.text.TextUtils;

public class RoomState {
	public static String currentRoomId;
	public static String resolveRoomId(SocketConfig config){
		if (config == null) {
			return TextUtils.isEmpty(currentRoomId) ? "" : currentRoomId;
		}
		return TextUtils.isEmpty(currentRoomId) ? config.getAnchorId() : currentRoomId;
	}
}

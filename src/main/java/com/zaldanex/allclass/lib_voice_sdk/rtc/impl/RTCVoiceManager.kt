/*
 * Joins, leaves and switches role in a TRTC voice room, and turns SDK callbacks into RoomListener
 * events. joinRoom records the room id and role, builds the entry parameters from RtcVoiceSettings
 * and registers this object as the SDK listener. onEnterRoom then reports the connection and, when
 * RtcVoiceSettings.connected is set, configures cloud mix transcoding, which leaveRoom clears in
 * the same case. audioRole is kept so that onSwitchRole and rejoin can use the last requested
 * role.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc.impl

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient.RoomListener
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcVoiceSettings
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import org.json.JSONObject

/**
 * rtc语音聊天室
 */
class RTCVoiceManager(context: Context) : TRTCCloudListener() {
	private val trtcCloud = TRTCCloud.sharedInstance(context)

	private var roomId: String = ""
	/**
	 * joinRoom and setRole update this before calling the SDK, so onSwitchRole reports the role
	 * most recently requested.
	 */
	private var audioRole = 0 // 回调中使用

	private var listener: RoomListener? = null

	/**
	 * Called only from onEnterRoom, after a successful entry while connected is set; the SDK
	 * reports the outcome through onSetMixTranscodingConfig.
	 */
	private fun configureMixTranscoding() {
		val mixConfig = TRTCCloudDef.TRTCTranscodingConfig().apply {
			mode = 2
			appId = RtcVoiceSettings.appId
			bizId =  RtcVoiceSettings.bizId
			audioSampleRate = 48000
			audioBitrate = 128
			audioChannels = 1
		}
		trtcCloud.setMixTranscodingConfig(mixConfig)
		Log.d(TAG, "voice-rtc: open cloud mixture streamId = ${RtcVoiceSettings.streamId}.")
	}

	/**
	 * 加入 RTC 房间
	 * @param role 角色模式，由 RtcModeSelector 判断是否为主播
	 */
	fun joinRoom(roomId: String, role: Int) {
		this.roomId = roomId
		audioRole = role

		val info = TRTCCloudDef.TRTCParams().apply {
			sdkAppId = RtcVoiceSettings.appId
			userId = RtcVoiceSettings.userId
			userSig = RtcVoiceSettings.userSig
			// streamId is set only when connected is true, the same case in which onEnterRoom
			// turns on mix transcoding.
			if (RtcVoiceSettings.connected) {
				streamId = RtcVoiceSettings.streamId
			}
			// 非数字房间号时保留默认值
			runCatching { this.roomId = roomId.toInt() }
			// Mode one enters as anchor; every other role enters as audience.
			this.role = if (RtcModeSelector.isModeOne(audioRole)) {
				TRTCCloudDef.TRTCRoleAnchor
			} else {
				TRTCCloudDef.TRTCRoleAudience
			}
			businessInfo = JSONObject().apply {
				// put can throw JSONException; on failure the outer object stays empty and is
				// still serialized into businessInfo.
				try {
					put("Str_uc_params", JSONObject().apply { put("pure_audio_push_mod", 1) })
				} catch (e: Exception) {
				}
			}.toString()
		}
		trtcCloud.enterRoom(info, 3)
		// Registering this object routes onEnterRoom, onError and the other overrides below to
		// listener.
		trtcCloud.setListener(this)
	}

	/**
	 * 离开 RTC 房间
	 */
	fun leaveRoom() {
		if (RtcVoiceSettings.connected) {
			// Cleared only when connected is set, matching the case in which onEnterRoom
			// configured mixing.
			trtcCloud.setMixTranscodingConfig(null)
		}
		trtcCloud.exitRoom()
	}

	/**
	 * 切换角色
	 */
	fun setRole(role: Int) {
		audioRole = role
		val nextRole = if (RtcModeSelector.isModeOne(role)) {
			TRTCCloudDef.TRTCRoleAnchor
		} else {
			TRTCCloudDef.TRTCRoleAudience
		}
		trtcCloud.switchRole(nextRole)
	}

	override fun onEnterRoom(result: Long) {
		// A negative result counts as a failed entry; for example, -1 reports
		// onConnectionChanged(false) and skips mix setup.
		val error = result < 0
		listener?.onConnectionChanged(!error)
		if (!error) {
			Log.d(TAG, "voice-rtc: enter room success roomId = $roomId.")
			// 进房成功后开启云端混流
			if (RtcVoiceSettings.connected) {
				configureMixTranscoding()
			}
		}
	}

	/**
	 * onError
	 */
	override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle?) {
		Log.d(TAG, "voice-rtc: on rtc error ,errCode = $errCode errorMsg = $errMsg")
		listener?.onRtcError(errCode, errMsg)
	}

	/**
	 * 已退出房间
	 */
	override fun onExitRoom(reason: Int) {
		Log.d(TAG, "voice-rtc: exit room, reason = $reason.")
	}

	/**
	 * onAudioRouteChanged
	 */
	override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
		Log.d(TAG, "voice-rtc: audio route changed, newRoute = $newRoute oldRoute = $oldRoute")
	}

	/**
	 * onSwitchRole
	 */
	override fun onSwitchRole(errCode: Int, errMsg: String) {
		Log.d(TAG, "voice-rtc: switch role ,errCode = $errCode errMsg = $errMsg.")
		// Success means errCode == 0; the role passed is audioRole as last set by setRole, not a
		// value from the SDK.
		listener?.onRoleSwitched(audioRole, errCode == 0)
	}

	/**
	 * 远程用户进入房间
	 */
	override fun onRemoteUserEnterRoom(userId: String) {
		Log.d(TAG, "voice-rtc: remote user join, userId = $userId")
	}

	/**
	 * onRemoteUserLeaveRoom
	 */
	override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
		Log.d(TAG, "voice-rtc: remote user audio leave, userId = $userId ")
	}

	/**
	 * 远端用户是否存在可播放的音频流
	 */
	override fun onUserAudioAvailable(userId: String, available: Boolean) {
		Log.d(TAG, "voice-rtc: user audio available, userId = $userId available = $available")
	}

	override fun onSetMixTranscodingConfig(errCode: Int, errMsg: String) {
		Log.d(TAG, "voice-rtc: set mix transcoding config, errCode = $errCode errMsg = $errMsg")
	}

	/**
	 * 获取房间音频音量
	 */
	override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
		val userList = mutableListOf<String>()
		userVolumes.forEach {
			// VOLUME_THRESHOLD is exclusive: with volumes 5, 10 and 30, only the user at 30 is
			// listed. Entries with a null or empty userId are skipped.
			if (!it.userId.isNullOrEmpty() && it.volume > VOLUME_THRESHOLD) {
				userList.add(it.userId)
			}
		}
		Log.d(TAG, "voice-rtc: remote voice wave user list, userList = $userList" )
		// The list is sent on every callback, even when it is empty, so listeners also see
		// speakers go quiet.
		listener?.onUsersChanged(userList)
	}

	/**
	 * 以上次的房间号与角色重新进房
	 */
	fun rejoin() {
		// Reuses roomId and audioRole from the last joinRoom or setRole; before any join the room
		// id is empty, so its numeric conversion is ignored.
		joinRoom(roomId, audioRole)
	}

	/**
	 * 设置房间回调
	 */
	fun setListener(listener: RoomListener?) {
		this.listener = listener
	}

	companion object {
		const val TAG = "RTCVoiceManager"

		/**
		 * A user's volume must exceed this value for onUserVoiceVolume to list that user.
		 */
		const val VOLUME_THRESHOLD = 10
	}
}

package com.zaldanex.allclass.lib_voice_sdk.rtc.impl

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector

/**
 * rtc连接的实现
 */
internal class RTCVoiceClientImpl(private val context: Context) : RTCVoiceClient() {

	/**
	 * audio
	 */
	private val audio = TrtcEngine(context)

	/**
	 * Uses the same shared TRTCCloud instance that BgmPlayer wraps, so room and BGM calls act on
	 * one engine.
	 */
	private val rtcManager = RTCVoiceManager(context)

	/**
	 * The last value given to setSystemVolume. focusHandler restores it as the playout volume
	 * when focus returns.
	 */
	private var systemVolume: Int = 100

	/**
	 * 设置系统音量大小
	 */
	override fun setSystemVolume(volume: Int) {
		systemVolume = volume
		audio.setPlayoutVolume(volume)
	}

	/**
	 * 按角色切换麦克风与BGM状态，并切换房间角色
	 */
	override fun setClientRole(role: Int) {
		// Mode one starts local audio and unmutes the mic; other roles stop local audio and pause
		// BGM. In both cases the room role is switched last.
		if (RtcModeSelector.isModeOne(role)) {
			startLocalAudio()
			isMicMuted = false
		} else {
			stopLocalAudio()
			bgmPlayer.pauseBgm()
		}
		rtcManager.setRole(role)
	}

	/**
	 * The last value given to setCaptureVolume. focusHandler restores it as the BGM publish volume
	 * when focus returns.
	 */
	private var publishVolume: Int = 60


	/**
	 * onAudioFocusChanged(true) means the focus state was AUDIOFOCUS_GAIN: playout goes back to systemVolume and BGM
	 * publish goes back to publishVolume. Any other focus state sets both to 0.
	 */
	private val focusHandler = object: AudioFocusCallback {
		override fun onAudioFocusChanged(hasFocus: Boolean) {
			Log.d("RTCVoiceClientImpl", "onAudioFocusChange:$hasFocus")
			if (hasFocus) {
				audio.setPlayoutVolume(systemVolume) // 设置系统音量
				bgmPlayer.setPublishVolume(publishVolume)
			} else {
				audio.setPlayoutVolume(0) // 设置系统音量
				bgmPlayer.setPublishVolume(0)
			}
		}
	}

	/**
	 * One listener for request and abandon, so abandonAudioFocus releases the focus taken on join.
	 */
	private val focusListener: AudioManager.OnAudioFocusChangeListener = AudioFocusRequestListener(focusHandler)


	/**
	 * 设置麦克风是否静音
	 *
	 * true：静音
	 *
	 * false：取消静音
	 */
	override var isMicMuted: Boolean = false
		set(mute) {
			field = mute
			audio.muteLocal(mute)
		}

	/**
	 * 设置音量类型
	 * @param type Auto 对应 0，Media 对应 1，VoIp 对应 2
	 */
	override fun setVolumeType(type: VolumeType) {
		val volumeType = when(type) {
			VolumeType.Auto -> 0
			VolumeType.Media -> 1
			VolumeType.VoIp -> 2
		}
		audio.setSystemVolumeType(volumeType)
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////// VoiceRTC Manager ////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 加入房间
	 */
	override fun joinRoomWithRole(roomId: String, role: Int) {
		audio.applyDefaults()
		// Defaults are applied before entering. Local audio is then enabled only for a mode-one
		// role.
		rtcManager.joinRoom(roomId, role)
		// 禁/开麦
		audio.setLocalAudioEnabled(RtcModeSelector.isModeOne(role))
		requestAudioFocus()
	}

	/**
	 * 离开房间并停止BGM
	 */
	override fun leaveRoom() {
		rtcManager.leaveRoom()
		bgmPlayer.stopBgm()
		abandonAudioFocus()
	}

	/**
	 * 开始本地音频采集
	 */
	override fun startLocalAudio() {
		audio.setLocalAudioEnabled(true)
	}

	/**
	 * 停止本地音频采集
	 */
	override fun stopLocalAudio() {
		audio.setLocalAudioEnabled(false)
	}

	/**
	 * 切换BGM播放状态，返回是否处于播放中
	 */
	override fun toggleBgm(): Boolean {
		// Each call toggles BGM, so two calls return it to its earlier state.
		return bgmPlayer.togglePlayback()
	}

	/**
	 * Gives up the focus taken by requestAudioFocus; AudioManager matches it by the same listener.
	 */
	private fun abandonAudioFocus() {
		(context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
			?.abandonAudioFocus(focusListener)
	}

	/**
	 * @param paused
	 * true：暂停BGM
	 *
	 * false：恢复BGM
	 */
	override fun setBgmPaused(paused: Boolean) {
		if (paused) {
			bgmPlayer.pauseBgm()
		} else {
			bgmPlayer.resumeBgm()
		}
	}

	override fun setRoomListener(listener: RoomListener?) {
		rtcManager.setListener(listener)
	}

	/**
	 * BGM playout and publish volume both get the same value, and publishVolume is updated as
	 * well.
	 */
	override fun setBgmVolume(percent: Int) {
		setPlayoutVolume(percent)
		setCaptureVolume(percent)
	}

	/**
	 * 设置混音音量值
	 */
	override fun setCaptureVolume(volume: Int) {
		// Stored first so a later focus gain restores this value and not the default of 60.
		publishVolume = volume
		bgmPlayer.setPublishVolume(volume)
	}

	/**
	 * 设置对端静音
	 */
	override fun setRemoteMuted(mute: Boolean) {
		audio.muteRemote(mute)
	}

	/**
	 * 设置bgm监听器
	 */
	override fun setBgmListener(bgmListener: BgmListener?) {
		bgmPlayer.setBgmListener(bgmListener)
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// BGM Player /////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////

	private val bgmPlayer = BgmPlayer(context)


	/**
	 * 是否有BGM播放
	 */
	override fun isBgmPlaying(): Boolean {
		// True only while a BGM path is set and the player is in STATE_PLAYING.
		return bgmPlayer.isPlaying()
	}

	/**
	 * 停止当前BGM并播放指定BGM
	 */
	override fun playBgm(url: String) {
		// playBgm starts playback only from STATE_IDLE, so the current track is stopped first.
		// Otherwise a new url would not be played. An empty url only stops the current track.
		bgmPlayer.stopBgm()
		if (url.isNotEmpty()) {
			bgmPlayer.playBgm(url)
		}
	}

	/**
	 * Requests lasting focus on STREAM_MUSIC while in the room. Each change reaches focusHandler
	 * as onAudioFocusChanged(state == AUDIOFOCUS_GAIN).
	 */
	private fun requestAudioFocus() {
		(context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
			?.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN)
	}

	/**
	 * 设置音频路由
	 */
	override var audioRoute: Int = 0
		set(route) {
			field = route
			audio.setAudioRoute(route)
		}

	/**
	 * 设置BGM本地播放音量
	 */
	override fun setPlayoutVolume(volume: Int) {
		bgmPlayer.setPlayoutVolume(volume)
	}

	/**
	 * 停止BGM
	 */
	override fun destroy() {
		bgmPlayer.stopBgm()
	}

	/////////////////////////////////////////////////////////////////////////////////////
	private class AudioFocusRequestListener(private val focusCallback: AudioFocusCallback?) : AudioManager.OnAudioFocusChangeListener {
		override fun onAudioFocusChange(state: Int) {
			focusCallback?.onAudioFocusChanged(state == AudioManager.AUDIOFOCUS_GAIN)
		}
	}
}

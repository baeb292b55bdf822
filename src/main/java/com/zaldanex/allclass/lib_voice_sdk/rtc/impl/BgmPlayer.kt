/*
 * Wraps TRTC background-music calls with a three-value state (idle, playing, paused) and the last
 * played path. playBgm, pauseBgm, resumeBgm and stopBgm call the shared TRTCCloud instance and
 * update that state. togglePlayback picks one of them from the current state. The bgmNotify
 * callback forwards progress and completion to the optional listener.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc.impl

import android.content.Context
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient.BgmListener
import com.tencent.trtc.TRTCCloud

/**
 * 背景音乐播放器
 */
class BgmPlayer(context: Context) {

	/**
	 * Holds one of the companion STATE_ constants; togglePlayback and the bgmNotify callbacks
	 * branch on it.
	 */
	private var state = STATE_IDLE

	/**
	 * Empty until playBgm starts a track; it is kept after completion and cleared only by stopBgm,
	 * so togglePlayback can replay the track until then.
	 */
	private var bgmPath =  ""

	private val trtcCloud = TRTCCloud.sharedInstance(context)

	private var bgmListener: BgmListener? = null

	/**
	 * 设置Bgm音量
	 * @param volume
	 */
	fun setVolume(volume: Int) {
		trtcCloud.setBGMVolume(volume)
	}

	/**
	 * 播放 BGM
	 */
	fun playBgm(path: String) {
		if (state == STATE_IDLE) {
			// The SDK is called only from STATE_IDLE; from PLAYING or PAUSED the path stays
			// unchanged and only the state becomes PLAYING.
			trtcCloud.playBGM(path, bgmNotify)
			bgmPath = path
		}
		state = STATE_PLAYING
	}

	/**
	 * 停止播放BGM并重置状态
	 */
	fun stopBgm() {
		trtcCloud.stopBGM()
		state = STATE_IDLE
		bgmPath = ""
	}

	/**
	 * setPublishVolume
	 */
	fun setPublishVolume(volume: Int) {
		trtcCloud.setBGMPublishVolume(volume)
	}

	/**
	 * 恢复播放
	 */
	fun resumeBgm() {
		trtcCloud.resumeBGM()
		state = STATE_PLAYING
	}

	/**
	 * pauseBgm
	 */
	fun pauseBgm() {
		trtcCloud.pauseBGM()
		// The SDK pause is sent in every state, but an idle player stays idle, so togglePlayback
		// starts it again rather than resuming.
		if (state != STATE_IDLE) {
			state = STATE_PAUSED
		}
	}

	/**
	 * setBgmListener
	 */
	fun setBgmListener(bgmListener: BgmListener?) {
		this.bgmListener = bgmListener
	}

	/**
	 * setPlayoutVolume
	 */
	fun setPlayoutVolume(volume: Int) {
		trtcCloud.setBGMPlayoutVolume(volume)
	}

	/**
	 * 切换播放状态，返回是否处于播放中
	 */
	fun togglePlayback(): Boolean {
		// Example: after a track completes, state is IDLE with bgmPath kept, so this call replays
		// it and returns true; the next call pauses it and returns false.
		when(state) {
			STATE_IDLE -> {
				if (bgmPath.isNotEmpty()) {
					playBgm(bgmPath)
				}
			}
			STATE_PLAYING -> {
				pauseBgm()
			}
			STATE_PAUSED -> {
				resumeBgm()
			}
		}
		return state == STATE_PLAYING
	}

	/**
	 * isPlaying
	 */
	fun isPlaying(): Boolean {
		// A non-empty path is also required, so this is false after stopBgm.
		return bgmPath.isNotEmpty() && state == STATE_PLAYING
	}

	private val bgmNotify = object : TRTCCloud.BGMNotify {
		override fun onBGMStart(errCode: Int) {
		}
		override fun onBGMProgress(progress: Long, duration: Long) {
			// Progress reports that arrive while paused or idle are dropped.
			if (state != STATE_PLAYING) {
				return
			}
			bgmListener?.onBGMProgress(progress, duration)
		}

		override fun onBGMComplete(errCode: Int) {
			// Only a track played to its end finishes; bgmPath is kept, so togglePlayback can replay it.
			if (errCode == 0 && state == STATE_PLAYING) {
				state = STATE_IDLE
				bgmListener?.onBGMFinished()
			}
		}

	}

	init {
		// Default set at construction; setVolume replaces it.
		trtcCloud.setBGMVolume(60)
	}

	/////////////////////////////////////////////////
	companion object {
		const val STATE_IDLE = 0
		const val STATE_PLAYING = 1
		const val STATE_PAUSED = 2
	}
	/////////////////////////////////////////////////

}

/*
 * Declares the voice-room RTC client contract: joining and leaving rooms with a role, mic and
 * remote muting, routing and volumes, local capture, and background music, with listeners for room
 * and BGM events. One process-wide instance is created lazily by getInstance, which returns the
 * RTCVoiceClientImpl built on the first successful call; the context passed on later calls is
 * ignored.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc

import android.content.Context

abstract class RTCVoiceClient {
    abstract fun setRoomListener(l: RoomListener?)
    abstract fun setBgmListener(l: BgmListener?)
    abstract fun joinRoomWithRole(roomId: String, role: Int)
    abstract fun leaveRoom()
    /** 切换房间角色：1 上麦（主播），其他为观众 */
    abstract fun setClientRole(role: Int)
    /** 本地麦克风静音 */
    abstract var isMicMuted: Boolean
    /** 静音房间内其他人的声音 */
    abstract fun setRemoteMuted(remoteMuted: Boolean)
    /** 音频路由 */
    abstract var audioRoute: Int
    abstract fun setSystemVolume(volume: Int)
    abstract fun setPlayoutVolume(volume: Int)
    abstract fun setCaptureVolume(volume: Int)
    /** 开始本地音频采集 */
    abstract fun startLocalAudio()
    /** 停止本地音频采集 */
    abstract fun stopLocalAudio()
    abstract fun setBgmVolume(percent: Int)
    abstract fun setVolumeType(t: VolumeType)
    /** 播放BGM，空地址只停止当前BGM */
    abstract fun playBgm(url: String)
    abstract fun isBgmPlaying(): Boolean
    /** 切换BGM播放/暂停，返回是否处于播放中 */
    abstract fun toggleBgm(): Boolean
    abstract fun setBgmPaused(paused: Boolean)
    abstract fun destroy()

    enum class VolumeType { Auto, VoIp, Media }

    interface RoomListener {
        fun onUsersChanged(userIds: List<String>)
        /**
         * onRoleSwitched gets the role last set and whether the switch succeeded; onRtcError gets
         * the RTC error code and message.
         */
        fun onRoleSwitched(role: Int, succeeded: Boolean)
        fun onRtcError(code: Int, message: String?)
        fun onConnectionChanged(connected: Boolean)
    }

    interface BgmListener {
        fun onBGMProgress(pos: Long, duration: Long)
        fun onBGMFinished()
    }

    interface AudioFocusCallback { fun onAudioFocusChanged(hasFocus: Boolean) }

    companion object {
        @Volatile
        private var instance: RTCVoiceClient? = null

        // 双重检查加锁，懒创建单例
        fun getInstance(context: Context): RTCVoiceClient {
            // Fast path without locking; @Volatile on instance makes an instance published by
            // another thread visible here.
            instance?.let { return it }
            synchronized(this) {
                // Re-checked under the lock so that two threads racing past the first check create
                // only one instance.
                instance?.let { return it }
                val created = com.zaldanex.allclass.lib_voice_sdk.rtc.impl.RTCVoiceClientImpl(context)
                // Assigned only after construction finishes, so a constructor exception leaves
                // instance null and the next call tries again.
                instance = created
                return created
            }
        }
    }
}

package com.zaldanex.allclass.lib_voice_sdk.rtc

import android.content.Context

abstract class RTCVoiceClient {
    abstract fun setRoomListener(l: RoomListener?)
    abstract fun setBgmListener(l: BgmListener?)
    abstract fun joinRoom(roomId: String)
    abstract fun joinRoomWithRole(roomId: String, role: Int)
    abstract fun leaveRoom()
    abstract fun isInRoom(): Boolean
    abstract fun setRemoteMuted(remoteMuted: Boolean)
    abstract fun setSpeakerOn(on: Boolean)
    abstract fun setAudioRoute(route: Int)
    abstract fun setSystemVolume(volume: Int)
    abstract fun setMicMuted(masterMuted: Boolean)
    abstract fun setPlayoutVolume(volume: Int)
    abstract fun setCaptureVolume(volume: Int)
    abstract fun startLocalAudio()
    abstract fun stopLocalAudio()
    abstract fun setBgmVolume(percent: Int)
    abstract fun setEarMonitor(on: Boolean)
    abstract fun setAudioScene(scene: Int)
    abstract fun setVolumeType(t: VolumeType)
    abstract fun isSpeaking(): Boolean
    abstract fun destroy()

    enum class VolumeType { Auto, VoIp, Media }

    interface RoomListener {
        fun onUsersChanged(userIds: List<String>)
        /**
         * Speaking and message events identify users by Int, while onUsersChanged uses String ids.
         */
        fun onUserSpeaking(userId: Int, speaking: Boolean)
        fun onUserMessage(userId: Int, message: String?)
        fun onConnectionChanged(connected: Boolean)
    }

    interface BgmListener {
        fun onBGMProgress(pos: Long, duration: Long)
        fun onBGMFinished()
    }

    interface MicCallback { fun onMicMuted(masterMuted: Boolean) }

    companion object {
        @Volatile
        private var instance: RTCVoiceClient? = null

        // 双重检查加锁，懒创建单例
        fun getOrCreate(context: Context): RTCVoiceClient {
            // Fast path without locking; @Volatile makes a published instance visible to other
            // threads.
            instance?.let { return it }
            synchronized(this) {
                // Re-checked under the lock so two racing callers cannot both construct an
                // instance.
                instance?.let { return it }
                // Only the first caller's Context is used; Contexts passed later are ignored.
                val created = com.zaldanex.allclass.lib_voice_sdk.rtc.impl.RTCVoiceClientImpl(context)
                instance = created
                return created
            }
        }
    }
}

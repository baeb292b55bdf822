/*
 * Plays one short prompt sound at a time from app assets on the voice-call stream, chosen by a
 * sound id. play maps the id to an asset name, releases any current player and builds a new
 * prepared MediaPlayer. stop and any playback failure release that player and clear the field.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc.impl

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import java.io.IOException

/**
 * 简单提示音播放工具：
 * - 播放 assets 中的呼叫/挂断提示音（通话流）
 */
class SoundPlayer(private val context: Context) {
    companion object {
        const val SOUND_CALLING = 1
        const val SOUND_HANGUP = 3
    }

    private var mediaPlayer: MediaPlayer? = null

    fun getMediaPlayer(): MediaPlayer? {
        return mediaPlayer
    }

    fun setMediaPlayer(mediaPlayer: MediaPlayer?) {
        this.mediaPlayer = mediaPlayer
    }

    /**
     * 播放指定的提示音
     *
     * @param sound 音效 id 
     */
    fun play(sound: Int) {
        val assetName: String? = when (sound) {
            SOUND_CALLING -> "voice_calling.wav"
            SOUND_HANGUP -> "voice_hangup.wav"
            else -> null
        }
        // Ids other than SOUND_CALLING and SOUND_HANGUP, such as 2, do nothing and leave any sound
        // that is playing running.
        if (assetName != null) {
            stop()
            playAsset(assetName)
        }
    }

    private fun playAsset(name: String) {
        val afd: AssetFileDescriptor? = try {
            context.applicationContext.assets.openFd(name)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        if (afd == null) return
        try {
            releasePlayer()
            mediaPlayer = MediaPlayer().apply {
                setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                // The asset is a slice of the packaged file, so the offset and length are needed
                // rather than the descriptor alone.
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                prepare()
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            releasePlayer()
        } finally {
            // Closing the descriptor after setDataSource is allowed, and it is closed here on
            // every path, whether playback started or failed.
            try { afd.close() } catch (e: IOException) { e.printStackTrace() }
        }
    }

    fun stop() {
        releasePlayer()
    }

    private fun releasePlayer() {
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
    }
}

/*
 * Records microphone audio into one fixed file under the app's files directory, plays audio files
 * back, and reports progress through Callback. Recording and playback share one main-looper
 * Handler. startRecording posts a one-second duration ticker and a 200 ms amplitude ticker. The
 * prepared listener of prepareAsync starts a one-second playback ticker. Starting a recording
 * tears down playback first. Stopping a recording, by hand or at the duration limit, removes both
 * recording tickers and releases the recorder, so each session builds a new MediaRecorder. release
 * removes all three tickers and the player.
 */
package com.zaldanex.allclass.lib_common

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_utils.FileUtils
import java.io.File
import java.io.IOException
import kotlin.math.log10

/**
 * 语音录制/试听工具
 */
class VoiceRecordPlayer(private val context: Context? = null) {

    private val tag = VoiceRecordPlayer::class.java.name
    private var recorder: MediaRecorder? = null
    /**
     * Reflects the isRecord flag kept by this class, not any state read from MediaRecorder.
     */
    val isRecording: Boolean
        get() = isRecord
    val isPlaying: Boolean
        get() = player?.isPlaying == true
    /**
     * Divides the Int maxAmplitude in amplitudeTicker, so it must stay non-zero.
     */
    var volumeScale = 1 //电平校准比例
    private var outputFile: File? = null
    var outputPath: String? = null
        private set

    //时常记录
    private var maxDuration: Int = 60 * 1000
    private var isRecord: Boolean = false
    var recordSeconds = 0
        private set
    private var playSeconds = 0
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val recordTicker: Runnable = object : Runnable { //录制定时任务
        override fun run() {
            // With the default 60000 ms, ticks report up to 59 and the stop happens on the
            // 60th tick. stopRecording runs before the reset, so onRecordFinished still
            // receives the count.
            if ((recordSeconds + 1) * 1000 >= maxDuration) {
                handler.removeCallbacks(this)
                recordSeconds++
                stopRecording()
                recordSeconds = 0
            } else {
                handler.postDelayed(this, 1000)
                // 更新 UI
                listener?.let {
                    it.onTick(true, ++recordSeconds)
                }
            }
        }
    }
    /**
     * Reschedules itself before reporting and keeps running until resetPlayer or the completion
     * listener removes it.
     */
    private val playTicker: Runnable = object : Runnable { //播放定时任务
        override fun run() {
            handler.postDelayed(this, 1000)
            // 更新 UI
            listener?.let {
                it.onTick(false, ++playSeconds)
            }
        }
    }

    //回调
    var listener: Callback? = null

    fun setCallback(callback: Callback) {
        listener = callback
    }

    //设置录音的最大时长 秒
    fun setMaxDurationSeconds(maxDuration: Int) {
        // Converts seconds to milliseconds; 30 becomes 30000, so the recording stops on the 30th
        // tick.
        this.maxDuration = maxDuration * 1000
    }

    private val amplitudeTicker = object : Runnable {
        override fun run() {
            if (recorder != null) {
                // With maxAmplitude 1000 and volumeScale 1, this gives 20 * log10(1000) = 60 dB. A
                // ratio of 1 or below reports 0.
                val ratio = (recorder!!.maxAmplitude / volumeScale).toDouble()
                var db = 0
                if (ratio > 1) {
                    db = (20 * log10(ratio)).toInt()
                }
                listener?.onAmplitude(db)
                // Reschedules only while a recorder exists; stopRecording and release also remove
                // it explicitly.
                handler.postDelayed(this, 200)
            }
        }
    }


    //播放逻辑
    var player: MediaPlayer? = null
    var isPreparing: Boolean = false

    fun play(path: String) {
        // A second play call during async preparation only shows a toast and keeps the pending
        // one.
        if (isPreparing) {
            ToastUtil.showToastRes(R.string.res_loading)
            return
        }
        // resetPlayer always nulls player, so the check below builds a fresh MediaPlayer on every
        // call.
        resetPlayer()
        if (player == null) {
            player = MediaPlayer()
        }
        if (player != null && !path.isEmpty()) {
            try {
                val mediaPlayer = player!!
                isPreparing = true
                mediaPlayer.setDataSource(path)
                // Playback begins only in the prepared listener, which also posts the first play
                // tick one second later.
                mediaPlayer.prepareAsync()
                mediaPlayer.setOnCompletionListener {
                    isPreparing = false
                    handler.removeCallbacks(playTicker)
                    listener?.onPlayCompleted()
                }
                mediaPlayer.setOnPreparedListener {
                    isPreparing = false
                    mediaPlayer.start()
                    listener?.onPlayStarted()
                    handler.postDelayed(playTicker, 1000)
                }
            } catch (e: IOException) {
                // An IOException from setDataSource releases the half-set player and clears
                // isPreparing.
                resetPlayer()
            }
        }
    }

    private fun resetPlayer() {
        isPreparing = false
        playSeconds = 0
        handler.removeCallbacks(playTicker)
        player?.apply {
            try {
                // stop on a player that is not yet prepared throws IllegalStateException; catching
                // it lets reset and release still run.
                stop()
            } catch (e: IllegalStateException) {
                Log.e(tag, "stop() failed")
            }
            reset()
            release()
        }
        player = null
    }


    //录制逻辑
    private fun initRecorder() {
        // Source, format, encoder and sampling rate are set in the order MediaRecorder requires
        // before prepare.
        if (recorder == null) {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
                setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
                setAudioSamplingRate(8000)
            }
            // The file name is fixed, so each recording overwrites the last. Without a context, no
            // output file is set.
            context?.let {
                if (outputFile == null) {
                    outputFile = File(FileUtils.getAppFilesDir(it, "recorder"), "centerVoice.wav")
                }
            }
            outputFile?.let {
                if (!it.exists()) {
                    it.createNewFile()
                }
                outputPath = it.absolutePath
                recorder?.setOutputFile(it.absolutePath)
            }
        }
    }

    fun release() {
        recorder?.apply {
            // The recorder is stopped and released only while recording, but the field is cleared
            // either way.
            if (isRecording) {
                isRecord = false
                try {
                    stop()
                } catch (e: RuntimeException) {
                    Log.e(tag, "stop() failed")
                }
                release()
            }
        }
        recorder = null
        handler.removeCallbacks(recordTicker)
        handler.removeCallbacks(amplitudeTicker)
        resetPlayer()
    }

    fun stopPlayback() {
        if (player != null) {
            // A manual stop also reports onPlayCompleted, before the player is torn down.
            listener?.onPlayCompleted()
            resetPlayer()
        }
    }

    fun startRecording() {
        initRecorder()
        // Any playback is released before the recorder starts.
        resetPlayer()
        recorder?.apply {
            if (!isRecording) {
                recordSeconds = 0
                isRecord = true
                // A prepare failure is logged and the recorder is released without starting.
                try {
                    prepare()
                } catch (e: IOException) {
                    Log.e(tag, "prepare() failed")
                    isRecord = false
                    release()
                    recorder = null
                    return@apply
                }
                start()
                listener?.onRecordStarted()
                if (maxDuration > 0) {
                    // The first duration tick comes after one second, while amplitude is sampled
                    // at once.
                    handler.postDelayed(recordTicker, 1000)
                }
                handler.post(amplitudeTicker)
            }
        }
    }

    fun stopRecording() {
        recorder?.apply {
            if (isRecording) {
                handler.removeCallbacks(recordTicker)
                handler.removeCallbacks(amplitudeTicker)
                // Fires before stop() and before recordSeconds can be reset by the ticker.
                listener?.onRecordFinished(outputPath ?: "", recordSeconds)
                isRecord = false
                try {
                    stop()
                } catch (e: RuntimeException) {
                    Log.e(tag, "stop() failed")
                }
                release()
                recorder = null
            }
        }
    }

    /**
     * onTick and onAmplitude arrive on the main looper through the handler.
     */
    interface Callback {

        fun onRecordStarted()

        fun onRecordFinished(path: String, seconds: Int)

        fun onPlayStarted()

        fun onPlayCompleted()

        fun onTick(isRecord: Boolean, seconds: Int)

        fun onAmplitude(amplitude: Int)
    }


}

package com.zaldanex.allclass.lib_common

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * C10, the voice intro: VoiceRecordPlayer records from the microphone and plays the recording back.
 *
 * The host has no microphone and no audio codecs: Robolectric's MediaRecorder shadow stands in for
 * the recorder (it follows the recorder's states and output path, and writes no audio), and its
 * MediaPlayer shadow stands in for the player (it prepares and plays a data source for the duration
 * the test gives it, on the main looper's clock, calling the player's listeners as a device does).
 */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordPlayerTest {
    private val calls = mutableListOf<String>()

    private val callback = object : VoiceRecordPlayer.Callback {
        override fun onRecordStarted() { calls.add("record started") }
        override fun onRecordFinished(path: String, seconds: Int) { calls.add("record finished $seconds s: $path") }
        override fun onPlayStarted() { calls.add("play started") }
        override fun onPlayCompleted() { calls.add("play completed") }
        override fun onTick(isRecord: Boolean, seconds: Int) {}
        override fun onAmplitude(amplitude: Int) {}
    }

    @Test
    fun recordsIntoAFileAndPlaysItBack() {
        val looper = shadowOf(Looper.getMainLooper())
        val recorder = VoiceRecordPlayer(RuntimeEnvironment.getApplication()).apply { listener = callback }

        recorder.startRecording()
        looper.idleFor(Duration.ofMillis(3500))
        recorder.stopRecording()

        val path = recorder.outputPath!!
        assertTrue(File(path).isFile)
        assertEquals(listOf("record started", "record finished 3 s: $path"), calls)
        assertFalse(recorder.isRecording)

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), MediaInfo(2000, 0))
        recorder.play(path)
        looper.idle()
        assertTrue(recorder.isPlaying)
        looper.idleFor(Duration.ofMillis(2500))
        assertEquals(listOf("play started", "play completed"), calls.drop(2))
        assertFalse(recorder.isPlaying)
    }
}

/*
 * Plays a tiny MP4 built in code through the GL video views and counts the samples that reach a
 * registered fake H.264 decoder. `registerDecoder` adds a decoder entry to the shadowed codec list
 * and gives it a callback that copies each input to output and counts the ones that are not empty.
 * `playToEnd` writes the clip, starts playback and steps the shadowed main looper until a
 * completion or an error listener fires. `writeVideo` builds the file box by box from the `box`,
 * `full`, `int` and `short` helpers.
 */
package com.zaldanex.allclass.lib_alpha_player

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoViewPlaybackTest {
    private val context = RuntimeEnvironment.getApplication()
    @Volatile
    private var decodedFrames = 0

    /** Stands in for the device's H.264 decoder: it passes each sample through and counts it. */
    @Before
    fun registerDecoder() {
        // The codec list entry advertises AVC decoding with one profile and level and a flexible
        // YUV color format, so the player can find a decoder for the clip's format.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val level = CodecProfileLevel().apply {
            profile = CodecProfileLevel.AVCProfileBaseline
            this.level = CodecProfileLevel.AVCLevel31
        }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(DECODER).setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                    .setProfileLevels(arrayOf(level)).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .build()
            ).build()
        )
        // Each input buffer is copied to the output; empty inputs, such as end-of-stream buffers,
        // are not counted as frames.
        ShadowMediaCodec.addDecoder(DECODER, ShadowMediaCodec.CodecConfig(1024, 1024) { input, output ->
            if (input.hasRemaining()) decodedFrames++
            output.put(input)
        })
    }

    @Test
    fun opaqueVideoViewPlaysToTheEnd() {
        assertTrue(playToEnd(OpaqueVideoView(context), repeatCount = 1))
        // One play of a three-frame clip sends three non-empty samples through the decoder.
        assertEquals(3, decodedFrames)
    }

    @Test
    fun alphaVideoViewPlaysToTheEnd() {
        // Two rounds of the clip: every frame goes through the decoder twice before completion.
        assertTrue(playToEnd(AlphaVideoView(context), repeatCount = 2))
        assertEquals(6, decodedFrames)
    }

    private fun playToEnd(view: GLVideoView, repeatCount: Int): Boolean {
        var completed = false
        var failed = false
        view.setOnCompleteListener { completed = true }
        view.setOnErrorListener { failed = true }
        // The path is passed as a `file:` URI built from the clip file.
        view.setVideoPath(writeVideo().toURI().toString(), repeatCount)
        // The player works on its own thread by the (shadowed) clock, which moves only as the main
        // looper is idled forward.
        val deadline = System.currentTimeMillis() + 10_000
        // Stops on completion, on error or after ten seconds of real time; an error or the timeout
        // makes the method return false.
        while (!completed && !failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short real sleep gives the player thread time to run between steps of the
            // shadowed clock.
            Thread.sleep(5)
        }
        return completed
    }

    /** A 16x16 H.264 MP4 of three frames (40 ms each): only the container and SPS need to be real. */
    private fun writeVideo(): File {
        val sps = byteArrayOf(0x67, 0x42, 0x00, 0x0A, 0xDA.toByte(), 0x79)
        val pps = byteArrayOf(0x68, 0xCE.toByte(), 0x38, 0x80.toByte())
        val frame = byteArrayOf(0, 0, 0, 4, 0x65, 0x88.toByte(), 0x84.toByte(), 0x21)
        val frames = 3
        // Every box is a 4-byte big-endian size that counts its own 8-byte header, then the
        // 4-character type, then the body.
        val ftyp = box("ftyp", "isom".toByteArray() + int(0x200) + "isomavc1".toByteArray())
        val avcC = box("avcC", byteArrayOf(1, 0x42, 0, 0x0A, 0xFF.toByte(), 0xE1.toByte()) + short(sps.size) + sps +
                byteArrayOf(1) + short(pps.size) + pps)
        val avc1 = box("avc1", ByteArray(6) + short(1) + ByteArray(16) + short(16) + short(16) + int(0x480000) +
                int(0x480000) + int(0) + short(1) + ByteArray(32) + short(0x18) + short(-1) + avcC)
        fun stbl(chunkOffset: Int) = box("stbl",
            full("stsd", int(1) + avc1) +
                full("stts", int(1) + int(frames) + int(40)) +
                full("stsc", int(1) + int(1) + int(frames) + int(1)) +
                full("stsz", int(0) + int(frames) + (1..frames).fold(ByteArray(0)) { a, _ -> a + int(frame.size) }) +
                full("stco", int(1) + int(chunkOffset)))
        val matrix = int(0x10000) + int(0) + int(0) + int(0) + int(0x10000) + int(0) + int(0) + int(0) + int(0x40000000)
        fun moov(chunkOffset: Int) = box("moov",
            full("mvhd", int(0) + int(0) + int(1000) + int(40 * frames) + int(0x10000) + short(0x100) + ByteArray(10) +
                    matrix + ByteArray(24) + int(2)) +
                box("trak",
                    full("tkhd", int(0) + int(0) + int(1) + int(0) + int(40 * frames) + ByteArray(8) + short(0) + short(0) +
                            short(0) + short(0) + matrix + int(16 shl 16) + int(16 shl 16), flags = 3) +
                        box("mdia",
                            full("mdhd", int(0) + int(0) + int(1000) + int(40 * frames) + short(0x55C4) + short(0)) +
                                full("hdlr", int(0) + "vide".toByteArray() + ByteArray(12) + byteArrayOf(0)) +
                                box("minf",
                                    full("vmhd", ByteArray(8), flags = 1) +
                                        box("dinf", full("dref", int(1) + full("url ", ByteArray(0), flags = 1))) +
                                        stbl(chunkOffset)))))
        // The size of `moov` does not depend on the offset's value, so building it with 0 gives
        // the true header length.
        val header = ftyp.size + moov(0).size
        val mdat = box("mdat", (1..frames).fold(ByteArray(0)) { a, _ -> a + frame })
        // The chunk offset is `header + 8` to step over the 8-byte header of `mdat`, whose body
        // holds the three 8-byte frames one after another.
        return File(context.cacheDir, "clip.mp4").apply { writeBytes(ftyp + moov(header + 8) + mdat) }
    }

    private fun int(v: Int) = ByteArrayOutputStream().also { DataOutputStream(it).writeInt(v) }.toByteArray()
    private fun short(v: Int) = ByteArrayOutputStream().also { DataOutputStream(it).writeShort(v) }.toByteArray()
    private fun box(type: String, body: ByteArray) = int(8 + body.size) + type.toByteArray() + body
    /**
     * A full box puts a 4-byte flags word in front of the body; this helper always writes 0 in its
     * top byte.
     */
    private fun full(type: String, body: ByteArray, flags: Int = 0) = box(type, int(flags) + body)

    private companion object {
        const val DECODER = "fake.avc.decoder"
    }
}

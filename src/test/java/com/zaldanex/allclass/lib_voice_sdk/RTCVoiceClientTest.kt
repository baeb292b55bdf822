package com.zaldanex.allclass.lib_voice_sdk

import android.media.MediaMetadataRetriever
import android.os.Looper.getMainLooper
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcVoiceSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * The room's voice client on the TRTC stand-in, called as the room calls it: the room's rtcConf
 * written into RtcVoiceSettings as RoomRTCViewModel.joinRtc writes it, then the join; taking the
 * mic (updateRtcStatus) and muting; the song list's play (playSong: playBgm + setBgmVolume),
 * play/pause and stop.
 */
@RunWith(RobolectricTestRunner::class)
class RTCVoiceClientTest {

    @Test
    fun roomJoinsTakesTheMicMutesAndPlaysItsSongs() {
        val context = RuntimeEnvironment.getApplication()
        val trtc = TRTCCloud.sharedInstance(context)
        val client = RTCVoiceClient.getInstance(context)
        val connections = mutableListOf<Boolean>()
        val roleSwitches = mutableListOf<Pair<Int, Boolean>>()
        client.setRoomListener(object : RTCVoiceClient.RoomListener {
            override fun onUsersChanged(userIds: List<String>) {}
            override fun onRoleSwitched(role: Int, succeeded: Boolean) {
                roleSwitches.add(role to succeeded)
            }
            override fun onRtcError(code: Int, message: String?) {}
            override fun onConnectionChanged(connected: Boolean) {
                connections.add(connected)
            }
        })

        // The room owner's rtcConf; the room joins as audience (role 2).
        RtcVoiceSettings.connected = true
        RtcVoiceSettings.appId = 1400123456
        RtcVoiceSettings.bizId = 7788
        RtcVoiceSettings.userId = "10086"
        RtcVoiceSettings.userSig = "sig-of-10086"
        RtcVoiceSettings.streamId = "stream-52013"
        client.isMicMuted = false
        client.setRemoteMuted(false)
        client.joinRoomWithRole("52013", 2)
        shadowOf(getMainLooper()).idle()

        assertEquals(listOf(true), connections)
        val params = trtc.enterParams
        assertEquals(1400123456, params.sdkAppId)
        assertEquals("10086", params.userId)
        assertEquals("sig-of-10086", params.userSig)
        assertEquals("stream-52013", params.streamId)
        assertEquals(52013, trtc.roomId)
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtc.role)
        assertFalse(trtc.isLocalAudioStarted)
        assertEquals(1400123456, trtc.mixTranscodingConfig.appId)
        assertEquals(7788, trtc.mixTranscodingConfig.bizId)

        // On the mic: anchor with local audio, then muted as updateRtcStatus does.
        client.setClientRole(1)
        client.isMicMuted = true
        shadowOf(getMainLooper()).idle()
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc.role)
        assertTrue(trtc.isLocalAudioStarted)
        assertTrue(trtc.isLocalAudioMuted)
        assertEquals(listOf(1 to true), roleSwitches)

        val song = "/sdcard/Music/song.mp3"
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000")
        client.playBgm(song)
        client.setBgmVolume(60)
        assertEquals(song, trtc.bgmPath)
        assertTrue(client.isBgmPlaying())
        // The song's volume leaves the role and the mic as they were.
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc.role)
        assertTrue(trtc.isLocalAudioStarted)

        assertFalse(client.toggleBgm())
        assertTrue(trtc.isBGMPaused)
        assertTrue(client.toggleBgm())
        assertFalse(trtc.isBGMPaused)

        // stopSong
        client.playBgm("")
        assertNull(trtc.bgmPath)
        assertFalse(client.isBgmPlaying())

        client.leaveRoom()
        shadowOf(getMainLooper()).idle()
        assertFalse(trtc.isInRoom)
    }
}

package com.zaldanex.allclass.lib_voice_ui.room

import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.live.LiveEndFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer
import stubs.server.RoomStore

/** The live room's jobs, each in a room of its own, entered as the app enters one (RoomUnderTest). */
@RunWith(RobolectricTestRunner::class)
class VoiceRoomTest {
    @Before
    fun setUp() {
        AppUnderTest.started(backend)
    }

    @After
    fun tearDown() {
        AppUnderTest.stop()
    }

    private fun newRoom(): RoomStore.Room =
        backend.rooms().open(backend.users().createUser("anchor"), "", "", "1", RoomStore.TEMPLATE_SEATS)

    private fun paths() = backend.http().served().map { it.path }

    /** R2: the room's audio joins TRTC with the rtc credentials the room came with, as a listener. */
    @Test
    fun roomAudioJoinsTrtcWithTheRoomsCredentials() {
        val room = newRoom()
        val user = backend.users().createUser("listener")
        RoomUnderTest.enter(backend, user, room.liveId)

        val trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())
        await("rtc joined") { trtc.isInRoom && trtc.enterParams.userId == user.pfid }
        val conf = backend.rooms().trtc(room, user.pfid)
        val params = trtc.enterParams
        assertEquals(conf["appid"], params.sdkAppId)
        assertEquals(conf["sign"], params.userSig)
        assertEquals(room.liveId.toInt(), trtc.roomId)
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtc.role)
        assertFalse(trtc.isLocalAudioStarted)
    }

    /**
     * R17: the room's end (the live ended on the server, as the anchor's #126 ends it) brings the
     * end screen with its recommendations (#104); back there closes the room screen. Back in a
     * live room leaves it and its audio.
     */
    @Test
    fun roomEndShowsTheEndScreenAndBackLeaves() {
        val room = newRoom()
        val user = backend.users().createUser("listener")
        val activity = RoomUnderTest.enter(backend, user, room.liveId)

        backend.roomApi().endLive(room)
        await("end screen") {
            activity.supportFragmentManager.findFragmentById(R.id.end_fragment_holder) is LiveEndFragment
        }
        await("recommendations") { "/voiceapp/close_live/recommend" in paths() }
        RoomUnderTest.pressBack(activity)
        assertTrue(activity.isFinishing)

        val other = newRoom()
        val again = RoomUnderTest.enter(backend, user, other.liveId)
        val trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())
        await("rtc joined") { trtc.isInRoom && trtc.roomId == other.liveId.toInt() }
        RoomUnderTest.pressBack(again)
        await("rtc left") { !trtc.isInRoom }
        assertTrue(again.isFinishing)
        assertFalse(again.supportFragmentManager.findFragmentById(R.id.end_fragment_holder) is LiveEndFragment)
    }

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppUnderTest.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            AppUnderTest.stopBackend(backend)
        }
    }
}

package com.zaldanex.allclass.lib_voice_ui.room

import android.Manifest
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.live.LiveEndFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live room's jobs, each in a room of its own, entered as the app enters one (RoomUnderTest). */
class VoiceRoomTest : AppTest() {
    /** A tap on the float bubble's part (the bubble takes the touches and finds the part hit). */
    private fun tap(bubble: View, part: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val outer = Rect().also { bubble.getGlobalVisibleRect(it) }
        val inner = Rect().also { bubble.findViewById<View>(part).getGlobalVisibleRect(it) }
        val x = inner.exactCenterX() - outer.left
        val y = inner.exactCenterY() - outer.top
        val now = SystemClock.uptimeMillis()
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun paths() = backend.http().served().map { it.path }

    /** R2: the room's audio joins TRTC with the rtc credentials the room came with, as a listener. */
    @Test
    fun roomAudioJoinsTrtcWithTheRoomsCredentials() {
        val room = RoomSeats.newRoom(backend.users().createUser("anchor"))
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
     * R16: minimised, the room goes on in the float bubble on the screen below (its audio kept);
     * the bubble's sound icon mutes the room, its avatar goes back to the room, its close leaves
     * the room and its audio.
     */
    @Test
    fun minimisedRoomFloatsGoesBackAndCloses() {
        val room = RoomSeats.newRoom(backend.users().createUser("anchor"))
        val user = backend.users().createUser("listener")
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        try {
            val activity = RoomUnderTest.enter(backend, user, room.liveId, home.get())
            val trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())
            await("rtc joined") { trtc.isInRoom && trtc.enterParams.userId == user.pfid }

            activity.findViewById<View>(R.id.room_minimize).performClick()
            assertTrue(activity.isFinishing)
            // the screen below comes back to the front
            shadowOf(Looper.getMainLooper()).idle()
            home.pause().resume()
            val bubble = home.get().findViewById<View>(R.id.___room_float_view)
            assertNotNull("float bubble shown", bubble)
            assertTrue(trtc.isInRoom)

            tap(bubble, R.id.room_float_sound)
            assertTrue(trtc.isAllRemoteAudioMuted)
            tap(bubble, R.id.room_float_sound)
            assertFalse(trtc.isAllRemoteAudioMuted)

            tap(bubble, R.id.room_float_avatar)
            val back = AppUnderTest.lastStarted()!!
            assertEquals(LiveRoomActivity::class.java.name, back.component!!.className)
            assertTrue(back.getBooleanExtra("key_from_float_window", false))
            val again = AppUnderTest.launch(LiveRoomActivity::class.java, back)
            RoomUnderTest.awaitBound(backend, user, again, room.liveId)
            assertNull(home.get().findViewById<View>(R.id.___room_float_view))
            assertTrue(trtc.isInRoom)

            again.findViewById<View>(R.id.room_minimize).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            home.pause().resume()
            tap(home.get().findViewById(R.id.___room_float_view), R.id.room_float_close)
            assertNull(home.get().findViewById<View>(R.id.___room_float_view))
            assertFalse(trtc.isInRoom)
        } finally {
            home.pause().stop().destroy()
        }
    }
}

package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Bundle
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomNoticeEditDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedSettingDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** R1: a room action enters the room: loaded (#53) and its pendants (#84), modules bound, both room sockets in. */
class RoomEnterTest : AppTest() {
    @Test
    fun roomActionEntersTheRoom() {
        val user = backend.users().createUser("listener")
        RoomUnderTest.enter(backend, user, "200001")

        val paths = backend.http().served().map { it.path }
        assertTrue(paths.toString(), "/voiceapp/room/enter" in paths)
        assertTrue(paths.toString(), "/voiceapp/pendant/list" in paths)
        AppUnderTest.await("user in the room") { user.pfid in backend.rooms().get("200001").present }
    }

    /** A rotated room screen, its load and room pages restored, closes instead of failing. */
    @Test
    fun aRotatedRoomScreenCloses() = assertRotatedCloses(RoomUnderTest.enter(backend, backend.users().createUser("turner"), "200001"))

    /** The same with the host's notice editor and red packet setting open, which are restored with the room page. */
    @Test
    fun aRotatedRoomScreenWithTheHostsDialogsCloses() {
        val activity = RoomHost.enter(backend, "200002")
        activity.findViewById<View>(R.id.room_public_notice).performClick()
        RoomHost.setupOption(activity, R.string.red_packet_set)
        val dialogs = RoomUnderTest.fragment(activity).childFragmentManager
        RoomHost.dialog<RoomNoticeEditDialog>(dialogs)
        RoomHost.dialog<RedSettingDialog>(dialogs)
        assertRotatedCloses(activity)
    }

    private fun assertRotatedCloses(activity: LiveRoomActivity) {
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, it) }
        val restored = Robolectric.buildActivity(LiveRoomActivity::class.java, activity.intent).create(state)
        assertTrue(restored.get().isFinishing)
        // Finished in onCreate, the screen is destroyed next, as Android does; no later test meets it.
        restored.destroy()
    }
}

/*
 * Covers two scenarios of room management. In the first, the anchor applies three actions to a
 * listener from the manage dialog's user page, each checked in the stub room's lists. The anchor
 * then takes the host seat and undoes each action from the setup panel's room management tabs. One
 * index ties each action to its list and to its tab, so the three orders must match. In the
 * second, back leaves a room's RTC and chat socket. Then a listener sees the anchor end the live,
 * which shows the end screen with recommendations; its room link starts another room screen.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.belraren.xcy.AppRoutes
import com.tencent.trtc.TRTCCloud
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.live.LiveEndFragment
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.manageRow
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.newRoom
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomManageFragment
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SetupOptionDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubs.server.RoomStore
import stubs.server.SocketServer

/** R12, R17: the room's management and its end. */
class RoomManageTest : AppTest() {

    /**
     * R12: the anchor manages a listener from the manage dialog's user page: manager (#61), chat
     * mute (#62), out for good (#64); on the host seat, the setup panel's room management lists
     * them (#60, #63, #65) and undoes each.
     */
    @Test
    fun anchorSetsAdminMutesKicksAndUndoes() {
        val anchor = backend.users().createUser("anchor")
        // A room made for this test, whose admin, mute and kick lists are all checked for this one
        // listener.
        val room = newRoom(anchor)
        val listener = backend.users().createUser("listener")
        // Making the listener a guard puts them on the dialog's guard page, read below.
        backend.guards().addGuard(listener.pfid, anchor.pfid, 30)
        val activity = RoomUnderTest.enter(backend, anchor, room.liveId)
        // Lambdas, so that each check reads the room's current set; index 0, 1 and 2 match the
        // action labels and the management tabs in that order.
        val lists = listOf({ room.admins }, { room.muted }, { room.kickedForever })
        RoomPeer(backend, listener, room.liveId).use {
            // Every read of the room's sets here is made while holding the room's monitor.
            await("listener in") { synchronized(room) { listener.pfid in room.present } }
            activity.findViewById<View>(R.id.room_bottom_manage).performClick()
            await("manage dialog") { Screens.shown<UserManageDialog>(activity)?.view != null }
            // Page 2 is the guard page, where the TYPE_GUARD row is looked up.
            Screens.shown<UserManageDialog>(activity)!!.requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 2
            assertEquals(activity.getString(R.string.room_guard_remind_days, 1),
                manageRow(activity, UserManageView.TYPE_GUARD, listener).findViewById<TextView>(R.id.guard_remind_days).text.toString())
            Screens.shown<UserManageDialog>(activity)!!.requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 1
            // The admin label shows the current count, "0/" plus the maximum, since the room has
            // no admins yet.
            val actions = listOf(activity.getString(R.string.manage_set_admin, "0/${RoomStore.MAX_ADMINS}"),
                activity.getString(R.string.manage_user_mute), activity.getString(R.string.manage_kickout_room_forever))
            actions.forEachIndexed { i, action ->
                manageRow(activity, UserManageView.TYPE_USER, listener).findViewById<View>(R.id.manage_user).performClick()
                RoomSeats.sheetItem(activity, action)
                await(action) { synchronized(room) { listener.pfid in lists[i]() } }
            }
            Screens.shown<UserManageDialog>(activity)!!.dismiss()
        }

        // The setup button is used only after the host seat is taken, as RoomHost.enter also waits
        // for it after seating.
        RoomSeats.takeHostSeat(activity, anchor)
        activity.findViewById<View>(R.id.room_bottom_setup).performClick()
        RoomSeats.tapText(activity, SetupOptionDialog::class.java, activity.getString(R.string.room_manage))
        // One management fragment per list: admins, muted, kicked for good.
        await("manage tabs") { Screens.fragments(activity).filterIsInstance<RoomManageFragment>().count() == 3 }
        Screens.fragments(activity).filterIsInstance<RoomManageFragment>().forEachIndexed { tab, fragment ->
            val list = fragment.requireView().findViewById<PullRecyclerView>(R.id.room_manage_list)
            // Each tab must list exactly the one listener before its operator is tapped.
            await("tab $tab listed") { list.view.adapter?.itemCount == 1 }
            AppRoutes.row(list, 0).findViewById<View>(R.id.manage_operator).performClick()
            await("tab $tab undone") { synchronized(room) { listener.pfid !in lists[tab]() } }
        }
    }

    /**
     * R17: back in a live room leaves it, its sockets and audio; the anchor ending the live
     * (#126) brings the listener the end screen with its recommendations (#104), where back
     * closes the room screen.
     */
    @Test
    fun backLeavesAndTheLivesEndShowsTheEndScreen() {
        // The RTC SDK's shared instance, read to see whether the app has joined or left the room's
        // audio.
        val trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())
        val user = backend.users().createUser("listener")
        val first = newRoom(backend.users().createUser("anchor"))
        val activity = RoomUnderTest.enter(backend, user, first.liveId)
        // The RTC room id is the live id as a number.
        await("rtc joined") { trtc.isInRoom && trtc.roomId == first.liveId.toInt() }
        RoomUnderTest.pressBack(activity)
        assertTrue(activity.isFinishing)
        // Leaving means both the audio room and the chat socket are gone for this user.
        await("room left") { !trtc.isInRoom && backend.sockets().connections(SocketServer.NSP_CHAT, user.pfid) == 0 }

        val anchor = backend.users().createUser("anchor")
        // A second room, so the end of the live is seen in a room the user has not left.
        val room = newRoom(anchor)
        val again = RoomUnderTest.enter(backend, user, room.liveId)
        // The anchor ends the live through the server call, not through the app's screen.
        RoomUnderTest.call(backend, anchor, "voiceapp/anchor/live/end", mapOf("live_id" to room.liveId))
        await("end screen") { Screens.shown<LiveEndFragment>(again) != null }
        await("recommendations") { "/voiceapp/close_live/recommend" in backend.http().served().map { it.path } }
        await("a recommended room") { Screens.shown<LiveEndFragment>(again)!!.requireView().findViewById<View>(R.id.left_recommend_room).isShown }
        // Tapping the recommendation starts a new room screen, checked by the last started intent.
        Screens.shown<LiveEndFragment>(again)!!.requireView().findViewById<View>(R.id.voice_rl_root).performClick()
        assertEquals(LiveRoomActivity::class.java.name, AppUnderTest.lastStarted()?.component?.className)
        RoomUnderTest.pressBack(again)
        // Back on the end screen closes the room screen.
        assertTrue(again.isFinishing)
    }
}

package com.zaldanex.allclass.lib_voice_ui.room

import android.Manifest
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserInfo
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SetupOptionDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.manageRow
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.newRoom
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.pick
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.seat
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.sheetItem
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.takeHostSeat
import com.zaldanex.allclass.lib_voice_ui.room.RoomSeats.tapText

/** R3, R4: the live room's mics and seats, in rooms of their own. */
class RoomMicTest : AppTest() {

    /**
     * R3: a listener taps a free seat to apply for it (#67), the anchor accepts, the accept event
     * puts the audio on the mic, muted; the call button unmutes and mutes it (#73); back while on
     * the mic asks, and leaving gives the seat up (#70) and the audio.
     */
    @Test
    fun listenerTakesAMicMutesAndLeavesIt() {
        val room = newRoom(backend.users().createUser("anchor"))
        val user = backend.users().createUser("guest")
        val activity = RoomUnderTest.enter(backend, user, room.liveId)
        val trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())
        await("rtc joined") { trtc.isInRoom && trtc.enterParams.userId == user.pfid }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

        seat(activity, 3).performClick()
        await("application") { synchronized(room) { room.applications[user.pfid] == 3 } }
        RoomUnderTest.call(backend, backend.users().get(room.anchorPfid), "voiceapp/lm/accept",
            mapOf("live_id" to room.liveId, "to_pfid" to user.pfid))
        await("on the mic, muted") { trtc.role == TRTCCloudDef.TRTCRoleAnchor && trtc.isLocalAudioStarted && trtc.isLocalAudioMuted }
        await("seated in the app") { seat(activity, 3).getPosInfo()?.userInfo?.userId == user.pfid }
        await("the seat shows the mic muted") { seat(activity, 3).seat_mic_disable.isShown }
        val call = activity.findViewById<View>(R.id.room_bottom_call)
        call.performClick()
        await("unmuted") { !trtc.isLocalAudioMuted && synchronized(room) { !room.seats[3]!!.muted } }
        call.performClick()
        await("muted") { trtc.isLocalAudioMuted && synchronized(room) { room.seats[3]!!.muted } }

        RoomUnderTest.pressBack(activity)
        assertFalse(activity.isFinishing)
        RoomUnderTest.confirmAlert(activity)
        await("seat and audio left") { synchronized(room) { room.seatOf(user.pfid) == null } && !trtc.isInRoom }
        assertTrue(activity.isFinishing)
    }

    /** R3: the room's anchor, a manager, taps a free seat: seated at once (#67), the audio goes on the mic. */
    @Test
    fun anchorTakesAFreeSeatAtOnce() {
        val anchor = backend.users().createUser("anchor")
        val room = newRoom(anchor)
        val activity = RoomUnderTest.enter(backend, anchor, room.liveId)
        val trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication())
        await("rtc joined") { trtc.isInRoom && trtc.enterParams.userId == anchor.pfid }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        seat(activity, 3).performClick()
        await("seated") { synchronized(room) { room.seatOf(anchor.pfid)?.position == 3 } }
        await("on the mic") { trtc.role == TRTCCloudDef.TRTCRoleAnchor && trtc.isLocalAudioStarted }
    }

    /**
     * R4: in the manage dialog the anchor accepts an application (#71, #68), invites a listener
     * (#67) and takes the seated guest off the mic (#74); on the host seat (#73) the seat sheet
     * closes and opens a seat (#74), the setup panel mutes all mics (#75); back does not leave.
     */
    @Test
    fun anchorManagesMicsAndSeats() {
        val anchor = backend.users().createUser("anchor")
        val room = newRoom(anchor)
        val (guest, listener) = listOf("guest", "listener").map { backend.users().createUser(it) }
        val activity = RoomUnderTest.enter(backend, anchor, room.liveId)
        RoomPeer(backend, guest, room.liveId).use { RoomPeer(backend, listener, room.liveId).use {
            await("both in") { synchronized(room) { room.present.containsAll(listOf(guest.pfid, listener.pfid)) } }
            RoomUnderTest.call(backend, guest, "voiceapp/lm/request", mapOf("live_id" to room.liveId, "to_pfid" to anchor.pfid))
            activity.findViewById<View>(R.id.room_bottom_manage).performClick()
            manageRow(activity, UserManageView.TYPE_APPLY, guest).findViewById<View>(R.id.accept_user).performClick()
            await("guest seated") { synchronized(room) { room.seatOf(guest.pfid) != null } }
            // Opened again, the panel loads its lists anew, with the guest on the mic: loads that
            // started before the accept may still land after the reload that its waiting count asks.
            Screens.shown<UserManageDialog>(activity)!!.dismiss()
            await("panel closed") { Screens.shown<UserManageDialog>(activity) == null }
            activity.findViewById<View>(R.id.room_bottom_manage).performClick()
            await("panel open") { Screens.shown<UserManageDialog>(activity)?.view != null }

            Screens.shown<UserManageDialog>(activity)!!.requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 1
            manageRow(activity, UserManageView.TYPE_USER, listener).findViewById<View>(R.id.accept_user).performClick()
            pick(activity, R.string.invite_rtc)
            await("invitation") { synchronized(room) { listener.pfid in room.invites } }
            // Only with the guest on the mic in the online list does the guest's sheet offer the kick.
            await("guest on the mic in the online list") {
                (manageRow(activity, UserManageView.TYPE_USER, guest).findViewById<View>(R.id.user_avatar).tag as ManageUserInfo).isInMic == 1
            }
            manageRow(activity, UserManageView.TYPE_USER, guest).findViewById<View>(R.id.accept_user).performClick()
            pick(activity, R.string.kickout_rtc)
            await("guest off the mic") { synchronized(room) { room.seatOf(guest.pfid) == null } }
            Screens.shown<UserManageDialog>(activity)!!.dismiss()
        } }

        takeHostSeat(activity, anchor)
        for ((action, open) in listOf(R.string.close_rtc_seat to false, R.string.open_rtc_seat to true)) {
            seat(activity, 2).performClick()
            sheetItem(activity, activity.getString(action))
            await("seat open: $open") { synchronized(room) { room.seats[2]!!.enabled == open } && seat(activity, 2).getPosInfo()?.enable == open }
        }
        activity.findViewById<View>(R.id.room_bottom_setup).performClick()
        tapText(activity, SetupOptionDialog::class.java, activity.getString(R.string.rtc_mute_all))
        await("all muted") { synchronized(room) { room.allMuted } }
        // a seated host leaves the seat before the room
        RoomUnderTest.pressBack(activity)
        assertFalse(activity.isFinishing)
    }
}

/*
 * Drives the live room screen through red packet flows against the stub backend. A RoomPeer puts a
 * sender in the room, and gift calls made in the sender's name are then expected to produce
 * packets. Each test then waits on RedpacketDialog fragments in the room fragment's child fragment
 * manager, or on the host's RedSettingDialog. The grab and entry tests share room LIVE_ID, while
 * the host test uses HOSTED.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedSettingDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedpacketDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedpacketManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import stubs.server.RoomStore
import stubs.server.UserStore

/** R7: red packets: grabbing one another user sent (#97); the host's rule of who may open them (#99, #100). */
class RoomRedpacketTest : AppTest() {

    /**
     * The grabber enters before the sender joins, so the packet must arrive live, and grabbing it
     * must raise the grabber's gold above STARTING_GOLD.
     */
    @Test
    fun redPacketFromAnotherUserIsGrabbed() {
        // The mobile is built from the pfid, so a pfid of 5 gives "8613700005". It is bound on
        // AuthSession only after entering the room.
        val grabber = backend.users().createUser("grabber").apply { mobile = "861370000$pfid" }
        val activity = RoomUnderTest.enter(backend, grabber, LIVE_ID)
        AuthSession.bindMobile(grabber.mobile)
        val sender = backend.users().createUser("sender")
        RoomPeer(backend, sender, LIVE_ID).use {
            // The sender must be present before gifting, so the gift call comes from a user
            // already in the room.
            await("the sender in the room") { sender.pfid in backend.rooms().get(LIVE_ID).present }
            val sent = RoomUnderTest.call(backend, sender, "voiceapp/consume/send_gift",
                mapOf("live_id" to LIVE_ID, "id" to "11", "cnt" to "1"))
            // Passing the whole reply as the message shows it whenever ret_code is not 0.
            assertEquals(sent.toString(), 0, sent.getInt("ret_code"))
        }

        // The lambda stores the view it finds by the dialog's class-name tag, so the later steps
        // act on that same view.
        var dialog: View? = null
        await("the red packet shown") {
            dialog = RoomUnderTest.fragment(activity).childFragmentManager
                .findFragmentByTag(RedpacketDialog::class.java.name)?.view
            dialog != null
        }
        dialog!!.findViewById<View>(R.id.redpacketMidRobBtn).performClick()
        await("gold from the packet") { grabber.goldBalance() > UserStore.STARTING_GOLD }
        // The amount is the gold gained since creation. For example, a balance 37 above
        // STARTING_GOLD makes got 37, and the result text must then read "37".
        val got = (grabber.goldBalance() - UserStore.STARTING_GOLD).toLong()
        await("the amount shown") { dialog!!.findViewById<TextView>(R.id.redpacketMidResultNum).text.toString() == "$got" }
        // The app's cached balance must equal the backend's exactly, since the delta is 0.0.
        assertEquals(grabber.goldBalance(), AuthSession.balance, 0.0)
    }

    /** R7: the packets still open when a user comes in pop one at a time, the next when one closes (#97). */
    @Test
    fun openPacketsPopOneAtATimeOnEntry() {
        val sender = backend.users().createUser("sender")
        RoomPeer(backend, sender, LIVE_ID).use {
            await("the sender in the room") { sender.pfid in backend.rooms().get(LIVE_ID).present }
            // Two sends leave two packets open before anyone else enters.
            repeat(2) {
                val sent = RoomUnderTest.call(backend, sender, "voiceapp/consume/send_gift",
                    mapOf("live_id" to LIVE_ID, "id" to "11", "cnt" to "1"))
                assertEquals(sent.toString(), 0, sent.getInt("ret_code"))
            }
        }
        // Empties RedpacketManager's id list before entry, so the comer starts without ids from
        // earlier tests.
        RedpacketManager.setIds(ArrayList())
        val activity = RoomUnderTest.enter(backend, backend.users().createUser("comer"), LIVE_ID)
        val dialogs = { RoomUnderTest.fragment(activity).childFragmentManager.fragments.filterIsInstance<RedpacketDialog>() }
        await("a packet shown") { dialogs().any { it.view != null } }
        // single() fails if more than one packet dialog is added at once.
        val first = dialogs().single()
        first.requireView().findViewById<View>(R.id.redpacketClose).performClick()
        // The check passes only for a different dialog instance with its view created. The
        // assertion below then requires it to hold another packet id.
        await("the next packet shown") { dialogs().singleOrNull()?.takeIf { it !== first }?.view != null }
        assertNotEquals(first.redpacketEntity.id, dialogs().single().redpacketEntity.id)
    }

    /** R7: the room's host picks who may open red packets (RedSettingDialog: #99, #100). */
    @Test
    fun hostSetsWhoMayOpenRedPackets() {
        val activity = RoomHost.enter(backend, HOSTED)
        RoomHost.setupOption(activity, R.string.red_packet_set)
        val setting = RoomHost.dialog<RedSettingDialog>(RoomUnderTest.fragment(activity).childFragmentManager)
        val rules = setting.requireView().findViewById<ViewGroup>(R.id.ll_item_root)
        // The lambda is evaluated again on each call, so it finds rows that were added after the
        // first check.
        val follow = { (0 until rules.childCount).map { rules.getChildAt(it) as TextView }.firstOrNull { it.text == "Followers of the anchor" } }
        await("the rules (#99)") { follow() != null }
        follow()!!.performClick()
        // The saved rule is read from the backend, and the dialog must close after the save.
        await("the rule saved (#100)") { backend.rooms().get(HOSTED).redLimitType == RoomStore.RED_FOLLOW }
        await("the setting closed") { !setting.isAdded }
    }

    companion object {
        private const val LIVE_ID = "200001"
        private const val HOSTED = "200002"
    }
}

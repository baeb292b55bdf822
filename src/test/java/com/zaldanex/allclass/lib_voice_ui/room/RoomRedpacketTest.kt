package com.zaldanex.allclass.lib_voice_ui.room

import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedpacketDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.UserStore

/** R7: a red packet another user sends in the room pops up (redpacket_list) and is grabbed (#97). */
class RoomRedpacketTest : AppTest() {

    @Test
    fun redPacketFromAnotherUserIsGrabbed() {
        val grabber = backend.users().createUser("grabber").apply { mobile = "861370000$pfid" }
        val activity = RoomUnderTest.enter(backend, grabber, LIVE_ID)
        AuthSession.bindMobile(grabber.mobile)
        val sender = backend.users().createUser("sender")
        RoomPeer(backend, sender, LIVE_ID).use {
            await("the sender in the room") { sender.pfid in backend.rooms().get(LIVE_ID).present }
            val sent = RoomUnderTest.call(backend, sender, "voiceapp/consume/send_gift",
                mapOf("live_id" to LIVE_ID, "id" to "11", "cnt" to "1"))
            assertEquals(sent.toString(), 0, sent.getInt("ret_code"))
        }

        var dialog: View? = null
        await("the red packet shown") {
            dialog = RoomUnderTest.fragment(activity).childFragmentManager
                .findFragmentByTag(RedpacketDialog::class.java.name)?.view
            dialog != null
        }
        dialog!!.findViewById<View>(R.id.redpacketMidRobBtn).performClick()
        await("gold from the packet") { grabber.goldBalance() > UserStore.STARTING_GOLD }
        val got = (grabber.goldBalance() - UserStore.STARTING_GOLD).toLong()
        await("the amount shown") { dialog!!.findViewById<TextView>(R.id.redpacketMidResultNum).text.toString() == "$got" }
        assertEquals(grabber.goldBalance(), AuthSession.balance, 0.0)
    }

    companion object {
        private const val LIVE_ID = "200001"
    }
}

package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.web.WebDialog
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLuckyWheelNotify
import com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku.SuperDanmuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.RoomStore
import java.util.concurrent.CopyOnWriteArrayList

/** The room's extras: the lucky wheel (R8) and the super danmaku banner (R9). */
class RoomExtrasTest : AppTest() {

    /** R8: the lucky wheel's entry (#103) opens the wheel's page in a web dialog. */
    @Test
    fun luckyWheelOpensItsPage() {
        val activity = RoomUnderTest.enter(backend, backend.users().createUser("player"), "200001")
        val wheel = activity.findViewById<View>(R.id.lucky_wheel_icon)
        await("the wheel's entry") { wheel.isShown }
        wheel.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<WebDialog>().single()
        val web = sheet.requireView().findViewById<LangWebView>(com.zaldanex.allclass.lib_common.R.id.id_content_webview)
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith(backend.httpUrl() + "/h5/lucky/turntable.html"))
    }

    /** R8: when lucky time ends, the wheel's entry stays. */
    @Test
    fun luckyTimeEndingKeepsTheWheel() {
        val activity = RoomUnderTest.enter(backend, backend.users().createUser("stayer"), "200001")
        val wheel = activity.findViewById<View>(R.id.lucky_wheel_icon)
        await("the wheel's entry") { wheel.isShown }
        luckyEvent(backend.rooms().get("200001"), mapOf("msg_type" to 2))
        assertTrue(wheel.isShown)
    }

    /** R8: gifts in a room that reach the lucky target start lucky time there, shown with its countdown. */
    @Test
    fun giftsReachingTheLuckyTargetStartLuckyTime() {
        val room = RoomSeats.newRoom(backend.users().createUser("anchor"))
        val activity = RoomUnderTest.enter(backend, backend.users().createUser("onlooker"), room.liveId)
        val sender = backend.users().createUser("generous").apply { addGold(1000.0) }
        RoomPeer(backend, sender, room.liveId).use {
            await("the sender in the room") { sender.pfid in room.present }
            val sent = RoomUnderTest.call(backend, sender, "voiceapp/consume/send_gift",
                mapOf("live_id" to room.liveId, "id" to "5", "cnt" to "1"))
            assertEquals(sent.toString(), 0, sent.getInt("ret_code"))
        }
        await("lucky time shown") { activity.findViewById<View>(R.id.lucky_time_overlay).isShown }

        // An update that leaves under 5 s of lucky time changes nothing: the countdown goes on.
        val count = activity.findViewById<TextView>(R.id.lucky_time_count)
        await("the countdown") { count.text.isNotEmpty() }
        luckyEvent(room, mapOf("msg_type" to 1, "lucky_time" to mapOf("total_secs" to 60, "cur_secs" to 58)))
        val shown = count.text.toString()
        await("the countdown going on") { count.text.toString() != shown }
    }

    /** R9: a big gift another user sends in another room shows as a banner in this one, with its link to that room. */
    @Test
    fun bigGiftElsewhereShowsABanner() {
        val activity = RoomUnderTest.enter(backend, backend.users().createUser("watcher"), "200001")
        val sender = backend.users().createUser("big spender")
        RoomPeer(backend, sender, "200002").use {
            await("the sender in the other room") { sender.pfid in backend.rooms().get("200002").present }
            val sent = RoomUnderTest.call(backend, sender, "voiceapp/consume/send_gift",
                mapOf("live_id" to "200002", "id" to "4", "cnt" to "1"))
            assertEquals(sent.toString(), 0, sent.getInt("ret_code"))
        }
        await("the banner") {
            val banner = activity.findViewById<SuperDanmuView>(R.id.superDanmu)
            banner?.isShown == true && banner.findViewById<TextView>(R.id.id_diamond_notice_msg).text.startsWith(sender.nickname)
        }
        assertEquals("Go to the room", activity.findViewById<TextView>(R.id.id_diamond_notice_to_room).run { if (isShown) text.toString() else "" })
    }

    /** The server sends the room a lucky-time event; returns once the app has handled it. */
    private fun luckyEvent(room: RoomStore.Room, event: Map<String, Any>) {
        val notices = CopyOnWriteArrayList<IMEventLuckyWheelNotify>()
        val bus = RxBus.subscribe(IMEventLuckyWheelNotify::class) { notices.add(it) }
        backend.roomSockets().roomEvent(room, "lucky_turntable", event)
        await("the lucky-time event") { notices.isNotEmpty() }
        bus.dispose()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

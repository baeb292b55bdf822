package com.zaldanex.allclass.lib_voice_ui.record

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.LiveRecordActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventExitRoom
import com.zaldanex.allclass.lib_voice_ui.room.RoomUnderTest
import com.zaldanex.allclass.lib_voice_ui.room.VoiceRoomFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.SocketServer
import java.time.Duration

/**
 * R19: route 3 prepares a live (#124) and opens the go-live page; start (#125) opens the anchor's
 * room; closing it (#126) shows the end page. The page's talking list (AutoScrollTagView) scrolls
 * for as long as it is shown: with Robolectric's frames drawn at once on every idle it would never
 * settle, so here frames come only as the clock moves, and the test moves it a frame at a time.
 */
class GoLiveTest : AppTest() {

    @Test
    fun anchorGoesLiveAndClosesTheLive() {
        ShadowChoreographer.setPaused(true)
        // A room an earlier test class left without leaving it stays in RoomFloatController (its
        // statics outlive Robolectric's app restarts), where a new process has none.
        RxBus.post(UIEventExitRoom())
        val anchor = backend.users().findByMobile("8613900000002")
        AppUnderTest.login(anchor)
        AppLifecycleTracker.routeParser!!.parserRouteAction(Screens.host(), ActionEntity(ActionCodes.actionCode3))
        var intent: Intent? = null
        advanceUntil("the go-live page") { intent = AppUnderTest.lastStarted() ?: intent; intent != null }
        assertEquals(LiveRecordActivity::class.java.name, intent!!.component!!.className)
        val controller = Robolectric.buildActivity(LiveRecordActivity::class.java, intent).setup()
        val page = controller.get()

        val title = page.findViewById<TextView>(R.id.torecord_title).text.toString()
        page.findViewById<View>(R.id.torecord_start).performClick()
        advanceUntil("the anchor's room") { Screens.shown<VoiceRoomFragment>(page) != null }
        assertEquals(title, backend.rooms().get("200002").title)
        advanceUntil("the anchor's room sockets") {
            backend.sockets().connections(SocketServer.NSP_CHAT, anchor.pfid) > 0 &&
                    backend.sockets().connections(SocketServer.NSP_CONTROL, anchor.pfid) > 0
        }

        page.onBackPressed()
        advanceUntil("the close confirmation") { Screens.fragments(page).any { it is CommonAlertDialog } }
        RoomUnderTest.confirmAlert(page)
        advanceUntil("the end page") { Screens.shown<RecordEndFragment>(page) != null }
        assertEquals(0, backend.rooms().get("200002").liveState)
        controller.pause().stop().destroy()
    }

    /** Runs the main looper 16 ms at a time until the condition holds. */
    private fun advanceUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }
}

package com.zaldanex.allclass.lib_voice_ui.record

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.LiveRecordActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.room.RoomUnderTest
import com.zaldanex.allclass.lib_voice_ui.room.VoiceRoomFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.SocketServer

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
        val anchor = backend.users().findByMobile("8613900000002")
        AppUnderTest.login(anchor)
        AppLifecycleTracker.routeParser!!.parserRouteAction(Screens.host(), ActionEntity(ActionCodes.actionCode3))
        var intent: Intent? = null
        AppUnderTest.await("the go-live page", frames = true) { intent = AppUnderTest.lastStarted() ?: intent; intent != null }
        assertEquals(LiveRecordActivity::class.java.name, intent!!.component!!.className)
        val controller = Robolectric.buildActivity(LiveRecordActivity::class.java, intent).setup()
        val page = controller.get()

        val title = page.findViewById<TextView>(R.id.torecord_title).text.toString()
        page.findViewById<View>(R.id.torecord_start).performClick()
        AppUnderTest.await("the anchor's room", frames = true) { Screens.shown<VoiceRoomFragment>(page) != null }
        assertEquals(title, backend.rooms().get("200002").title)
        AppUnderTest.await("the anchor's room sockets", frames = true) {
            backend.sockets().connections(SocketServer.NSP_CHAT, anchor.pfid) > 0 &&
                    backend.sockets().connections(SocketServer.NSP_CONTROL, anchor.pfid) > 0
        }

        page.onBackPressed()
        AppUnderTest.await("the close confirmation", frames = true) { Screens.fragments(page).any { it is CommonAlertDialog } }
        RoomUnderTest.confirmAlert(page)
        AppUnderTest.await("the end page", frames = true) { Screens.shown<RecordEndFragment>(page) != null }
        // the end page ends the live (#126) once it is shown
        AppUnderTest.await("the live ended") { backend.rooms().get("200002").liveState == 0 }
        controller.pause().stop().destroy()
    }
}

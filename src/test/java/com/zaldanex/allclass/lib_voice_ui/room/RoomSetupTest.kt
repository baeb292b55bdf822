package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belraren.xcy.usercenter.GuardGroupActivity
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.views.ArrowBubbleView
import com.zaldanex.allclass.lib_common.web.WebActivity
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomBannerView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomJoinView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.RoomApi
import java.time.Duration

/** R13–R15: the anchor's setup panel (room info, notice, income records) and the top bar (hot value, hour rank). */
class RoomSetupTest : AppTest() {

    /** R13: the anchor on the host seat changes the room's title (#93 → #87), notice (#88), welcome words, background. */
    @Test
    fun anchorChangesTitleAndNotice() {
        val room = RoomHost.enter(backend, LIVE_ID)
        RoomHost.setupOption(room, R.string.live_info)
        val title = dialogView<EditText>(room, R.id.live_title)
        AppUnderTest.await("the room's info") { title.text.toString() == "Late night chat" }
        title.setText("Midnight songs")
        dialogView<View>(room, R.id.btn_sure).performClick()
        AppUnderTest.await("the new title") { backend.rooms().get(LIVE_ID).title == "Midnight songs" }
        AppUnderTest.await("the title shown") { room.findViewById<TextView>(R.id.room_anchor_title).text.toString() == "Midnight songs" }

        room.findViewById<View>(R.id.room_public_notice).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialogView<View>(room, R.id.room_notice_edit).performClick()
        dialogView<EditText>(room, R.id.room_notice_content).setText(" Be kind ")
        dialogView<View>(room, R.id.room_notice_update).performClick()
        AppUnderTest.await("the notice") { backend.rooms().get(LIVE_ID).notice == "Be kind" }

        RoomHost.setupOption(room, R.string.welcome_msg)
        dialogView<EditText>(room, R.id.WelcomeMsgEdit).setText("Welcome!")
        dialogView<View>(room, R.id.WelcomeMsgBtnOk).performClick()
        AppUnderTest.await("the welcome words (#90)") { backend.rooms().get(LIVE_ID).welcomeWords == "Welcome!" }

        RoomHost.setupOption(room, R.string.room_theme)
        val themes = dialogView<RecyclerView>(room, R.id.room_theme_list)
        AppUnderTest.await("the themes") { themes.adapter?.itemCount ?: 0 > 1 }
        Screens.laidOut(themes).getChildAt(1).performClick()
        dialogView<View>(room, R.id.room_theme_confirm).performClick()
        AppUnderTest.await("the background (#89)") { backend.rooms().get(LIVE_ID).themeId == 2 }
    }

    /** R14: the setup panel shows this live's income (#91), its gift record lists the gifts received (#92). */
    @Test
    fun anchorSeesTheGiftsReceived() {
        val anchor = backend.users().findByMobile(ANCHOR_PHONE)
        val giver = backend.users().createUser("giver")
        enterElsewhere(backend, giver, LIVE_ID)
        RoomUnderTest.call(backend, giver, "voiceapp/consume/send_gift",
            mapOf("live_id" to LIVE_ID, "id" to "3", "cnt" to "2", "anchor_pfid" to anchor.pfid))
        val room = RoomHost.enter(backend, LIVE_ID)
        val panel = RoomHost.openSetup(room)
        AppUnderTest.await("this live's gift income") { dialogView<TextView>(room, R.id.setup_gift_income).text.toString() == "132" }
        RoomHost.pickSetup(room, panel, R.string.gift_record)
        val list = dialogView<PullRecyclerView>(room, R.id.room_income_list)
        AppUnderTest.await("the gift record") { list.view.adapter?.itemCount == 1 }
        val row = com.belraren.xcy.AppRoutes.row(list, 0)
        assertEquals("Cake x2", row.findViewById<TextView>(R.id.income_giftname).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.income_sender).text.startsWith("giver"))
    }

    /**
     * R15: a VIP listener, a guard of the anchor who set a guard badge, with a reward to claim, in
     * the room first on the hour rank: its arrival shows its entry banner with its effect fetched;
     * it sees the cat-dog battle's entry and bubble, the room's banners, hot value, hour rank, the
     * badge on the guard strip and on its chat line, the task badge; the hour rank, top
     * contributors and battle open their pages, the guard strip the guard group; a bigger gift in
     * another room moves the hour rank down, the chat task the task badge up.
     */
    @Test
    fun topBarShowsHotValueAndOpensTheHourRank() {
        val listener = backend.users().createUser("listener").apply { vipState = 1; headimg = backend.rooms().image("head_listener.png", 0x5C6BC0) }
        val anchor = backend.users().findByMobile(ANCHOR_PHONE)
        (1..5).map { backend.users().createUser("guard $it") }.plus(listener).forEach { backend.guards().addGuard(it.pfid, anchor.pfid, 30) }
        RoomUnderTest.call(backend, anchor, "voiceapp/guard/edit", mapOf("nickname" to "Stars", "style" to "2"))
        RoomUnderTest.call(backend, listener, "event/daily_cat_food_task/task_list", emptyMap())
        // two visitors: the room stays ahead of 200002 (one visitor, below) on the hour rank while neither has income
        enterElsewhere(backend, backend.users().createUser("visitor"), LIVE_ID)
        val room = RoomUnderTest.enter(backend, listener, LIVE_ID)
        AppUnderTest.await("the entry banner with its effect", frames = true) {
            Screens.find<RoomJoinView>(room.window.decorView).any { it.isShown }
                && ResourceManager.getResourceFile(RoomApi.ENTRY_EFFECT_ID).isNotEmpty()
        }
        AppUnderTest.await("the cat-dog battle's entry and bubble", timeoutMs = 30_000, frames = true) {
            room.findViewById<View>(R.id.room_bottom_catdog_battle).isShown && Screens.find<ArrowBubbleView>(room.window.decorView)
                .any { it.alpha > 0f && it.findViewById<TextView>(com.zaldanex.allclass.lib_common.R.id.tv_msg).text.startsWith("The cat-dog battle") }
        }
        assertTrue("the room's banners", Screens.find<RoomBannerView>(room.window.decorView).single().isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val popularity = backend.rooms().get(LIVE_ID).popularity
        assertEquals(popularity.toString(), room.findViewById<TextView>(R.id.room_total_count).text.toString())
        assertTrue(room.findViewById<TextView>(R.id.hour_list_rank).text.contains("Hourly"))
        assertTrue(room.findViewById<TextView>(R.id.room_guard_number).text.startsWith("Stars"))
        assertEquals("1", room.findViewById<TextView>(R.id.room_bottom_task_count).run { if (isShown) text.toString() else "" })

        room.findViewById<View>(R.id.hour_list_layout).performClick()
        val web = AppUnderTest.lastStarted()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("intentJsonParam")!!.contains("/h5/rank/hour.html"))
        room.findViewById<View>(R.id.room_bottom_catdog_battle).performClick()
        assertTrue(AppUnderTest.lastStarted()!!.getStringExtra("intentJsonParam")!!.contains("/h5/battle/index.html"))
        val other = backend.users().createUser("other giver")
        enterElsewhere(backend, other, "200002")
        RoomUnderTest.call(backend, other, "voiceapp/consume/send_gift",
            mapOf("live_id" to "200002", "id" to "3", "cnt" to "3", "anchor_pfid" to backend.rooms().get("200002").anchorPfid))
        AppUnderTest.await("the hour rank a place down") {
            room.findViewById<TextView>(R.id.hour_list_rank).text.toString() == room.getString(R.string.room_hour_list_rank, "Hourly", 2)
        }

        room.findViewById<View>(R.id.room_guard_layout).performClick()
        assertEquals(GuardGroupActivity::class.java.name, AppUnderTest.lastStarted()!!.component!!.className)
        room.findViewById<View>(R.id.room_contribute_one).performClick()
        assertTrue(JSONObject(AppUnderTest.lastStarted()!!.getStringExtra("intentJsonParam")!!).getString("url").endsWith("/h5/rank/contribute.html?live_id=$LIVE_ID"))

        room.findViewById<View>(R.id.room_bottom_input).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        room.findViewById<EditText>(R.id.multi_input_edit).setText("hello")
        room.findViewById<View>(R.id.multi_input_send).performClick()
        AppUnderTest.await("the badge on the chat line") {
            Screens.find<TextView>(Screens.laidOut(room.findViewById<RecyclerView>(R.id.room_chat_list))).any { it.id == R.id.chat_title && it.isShown && it.text.isNotEmpty() }
        }
        AppUnderTest.await("the chat task on the task badge") { room.findViewById<TextView>(R.id.room_bottom_task_count).text.toString() == "3" }
    }

    /** The view of id in the dialog shown last that has one. */
    private fun <T : View> dialogView(room: LiveRoomActivity, id: Int): T =
        Screens.fragments(room).mapNotNull { it.view?.findViewById<T>(id) }.last()

    companion object {
        private const val LIVE_ID = "200001"
        private const val ANCHOR_PHONE = "8613900000001"

        /** user enters room liveId on another phone (#53). */
        fun enterElsewhere(backend: stubs.server.BackendServer, user: stubs.server.UserStore.User, liveId: String) {
            val request = Request.Builder().url(backend.httpUrl() + "/voiceapp/room/enter?live_id=" + liveId)
                .header("USER-PFID", user.pfid).header("USER-TOKEN", user.accessToken).build()
            OkHttpClient().newCall(request).execute().close()
        }
    }
}

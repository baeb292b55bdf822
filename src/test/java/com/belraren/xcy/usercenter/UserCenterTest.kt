/*
 * Drives the user page and the relation lists through the running app against an in-test backend.
 * Each test first seeds members and relations on `backend`, then opens screens by tapping or by
 * `openList`, and reads rows through `list` and `names`. Screens load asynchronously, so every
 * check of loaded content goes through `AppUnderTest.await`, and the main looper is idled after
 * taps that open sheets or dialogs. Results are checked on screen and then in
 * `backend.relations()`, so both the UI and the server state are covered.
 */
package com.belraren.xcy.usercenter

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.member
import com.belraren.xcy.usercenter.beans.CommonListData
import com.belraren.xcy.usercenter.view.VisitRecordNoVipView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.util.PreferenceKeys
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.views.CommonReportDialog
import com.zaldanex.allclass.lib_common.web.WebActivity
import com.zaldanex.allclass.lib_voice_ui.room.RoomSetupTest
import com.zaldanex.allclass.lib_voice_ui.room.RoomUnderTest
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_utils.FileUtils
import com.belraren.xcy.usercenter.view.VoiceIntroductionDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** U1 the user page and U2 the relation lists (CommListActivity). */
class UserCenterTest : AppTest() {

    /**
     * Takes the first fragment of the activity, so the list fragment must be attached and its view
     * created before this is called.
     */
    private fun CommListActivity.list() = supportFragmentManager.fragments.first().requireView().findViewById<PullRecyclerView>(R.id.pullRecyclerView)

    /** The names the list shows, once it shows count of them. */
    private fun CommListActivity.names(count: Int): List<String> {
        // Held outside the lambda so the last polled names are returned once `await` stops.
        var names = listOf<String>()
        AppUnderTest.await("$count names") {
            // A list with no adapter yet counts as zero rows and keeps the poll going.
            val rows = list().view.adapter?.itemCount ?: 0
            // `mapNotNull` skips rows without a `tv_user_name` view, so only rows that show a name
            // count toward `count`.
            names = (0 until rows).mapNotNull { AppRoutes.row(list(), it).findViewById<TextView?>(R.id.tv_user_name)?.text?.toString() }
            names.size == count
        }
        return names
    }

    /**
     * Opens the relation list by action code 16 with the list type; the title is only a label such
     * as "list 3" for type 3.
     */
    private fun MainActivity.openList(type: Int) = AppRoutes.open(this, CommListActivity::class.java, ActionCodes.actionCode16,
        CommonListData().also { it.type = type; it.title = "list $type" })

    @Test
    fun aFanFromTheFansListIsFollowedAndBlockedOnTheirPage() {
        val me = backend.member("Popular")
        val fan = backend.member("Admirer")
        // The fan follows the user, which is what puts "Admirer" into the user's fans list.
        backend.relations().follow(fan.pfid, me.pfid)
        // In a room, the user gives the fan a gold gift (#92's records).
        RoomSetupTest.enterElsewhere(backend, fan, "200001")
        RoomSetupTest.enterElsewhere(backend, me, "200001")
        // `mic_select` names the fan as the receiver of one gift of id 3 in room 200001, which
        // gives the fan's page a contributor.
        RoomUnderTest.call(backend, me, "voiceapp/consume/send_gift", mapOf("live_id" to "200001", "id" to "3", "cnt" to "1", "mic_select" to fan.pfid))
        val main = AppRun.mineTab(me)
        main.findViewById<View>(R.id.fans).performClick()
        val fans = AppRun.goTo(CommListActivity::class.java)
        assertEquals(listOf("Admirer"), fans.names(1))

        AppRoutes.row(fans.list(), 0).performClick()
        val page = AppRun.goTo(UserCenterActivity::class.java)
        val follow = page.findViewById<TextView>(R.id.tvFollow)
        AppUnderTest.await("user page") { page.findViewById<TextView>(R.id.tvUserNic).text.toString() == "Admirer" }
        // The contributors (donate_rank): the giver's head; a tap opens the server's page listing them.
        val contributors = page.findViewById<View>(R.id.ps_contribute)
        // The giver's head counts as shown once its image view has a controller.
        AppUnderTest.await("contributors") { contributors.findViewById<SimpleDraweeView>(R.id.userOne).hasController() }
        contributors.performClick()
        assertEquals(WebActivity::class.java.name, AppRun.nextScreen().component?.className)
        // The button reads "follow" before the tap, so the later change can only come from the
        // follow request.
        assertEquals(page.getString(R.string.follow), follow.text.toString())
        follow.performClick()
        AppUnderTest.await("followed") { follow.text.toString() == page.getString(R.string.already_follow) }
        assertEquals(true, backend.relations().isFollowing(me.pfid, fan.pfid))

        // Report: the sheet lists the server's report options (#10), which no room has fetched yet.
        AppUnderTest.await("report options") { VoiceSettings.getString(page, PreferenceKeys.REPORT_LIST_INFO_KEY).isNotEmpty() }
        page.findViewById<View>(R.id.ivMore).performClick()
        // Idling lets the options sheet appear before an option is picked.
        shadowOf(getMainLooper()).idle()
        AppRoutes.pickOption(page, page.getString(R.string.action_report))
        shadowOf(getMainLooper()).idle()
        val report = page.supportFragmentManager.fragments.single { it is CommonReportDialog } as CommonReportDialog
        // The report sheet holds six rows, the count of report options the server returns.
        assertEquals(6, report.requireView().findViewById<RecyclerView>(com.zaldanex.allclass.lib_common.R.id.action_sheet_list).adapter!!.itemCount)
        // Dismissed so that the next `ivMore` tap opens a fresh options sheet.
        report.dismiss()

        page.findViewById<View>(R.id.ivMore).performClick()
        shadowOf(getMainLooper()).idle()
        AppRoutes.pickOption(page, page.getString(R.string.pull_black))
        // Blocking turns the follow button back to "follow" and, as the next asserts check,
        // removes the follow on the server too.
        AppUnderTest.await("blocked") { follow.text.toString() == page.getString(R.string.follow) }
        assertEquals(true, backend.relations().isBlocked(me.pfid, fan.pfid))
        assertEquals(false, backend.relations().isFollowing(me.pfid, fan.pfid))
    }

    @Test
    fun followsFriendsBlacklistFriendRoomsAndVisitorsBehindTheVipGate() {
        val me = backend.member("Lister")
        val idol = backend.member("Idol")
        // User 100001 already exists on the backend; it is not created by `member`.
        val anchor = backend.users().get("100001")
        backend.relations().follow(me.pfid, idol.pfid)
        backend.relations().follow(me.pfid, anchor.pfid)
        // The follow goes both ways only with the anchor, so the anchor is the only friend while
        // Idol stays a plain follow.
        backend.relations().follow(anchor.pfid, me.pfid)
        val pest = backend.member("Pest")
        backend.relations().block(me.pfid, pest.pfid)
        backend.relations().visit(me.pfid, backend.member("Peeker").pfid)
        AppUnderTest.login(me)
        val main = AppUnderTest.launch(MainActivity::class.java)

        // Compared as a set because the test does not fix the order of the two follows.
        assertEquals(setOf("Idol", anchor.nickname), main.openList(CommonListData.TYPE_FOLLOW).names(2).toSet())
        val friends = main.openList(CommonListData.TYPE_FRIEND)
        assertEquals(listOf(anchor.nickname), friends.names(1))
        // Rotated, the list shows the friends again.
        assertEquals(listOf(anchor.nickname), AppUnderTest.recreate(friends).names(1))
        val blacklist = main.openList(CommonListData.TYPE_BLACK)
        assertEquals(listOf("Pest"), blacklist.names(1))
        // In the blacklist the row's `tv_follow` undoes the block; the row stays and its button
        // then reads "pull black".
        AppRoutes.row(blacklist.list(), 0).findViewById<View>(R.id.tv_follow).performClick()
        AppUnderTest.await("unblocked") { AppRoutes.row(blacklist.list(), 0).findViewById<TextView>(R.id.tv_follow).text.toString() == main.getString(R.string.pull_black) }
        assertEquals(false, backend.relations().isBlocked(me.pfid, pest.pfid))
        // Opened with action code 40 and no list data, the list must show exactly one name.
        assertEquals(1, AppRoutes.open(main, CommListActivity::class.java, ActionCodes.actionCode40).names(1).size)

        val visitors = main.openList(CommonListData.TYPE_LOOKED)
        var gate: View? = null
        // The gate is a `VisitRecordNoVipView` somewhere in the window, so it is looked up through
        // the whole view tree on each poll.
        AppUnderTest.await("VIP gate") { gate = findGate(visitors.window.decorView); gate?.isShown == true }
        gate!!.findViewById<View>(R.id.tv_open).performClick()
        assertEquals(WebActivity::class.java.name, AppRun.nextScreen().component?.className)
        // With `vipState` set to 1, a freshly opened visitors list shows the visitor instead of
        // the gate.
        me.vipState = 1
        assertEquals(listOf("Peeker"), main.openList(CommonListData.TYPE_LOOKED).names(1))
    }

    /** U1 own voice card, U10 image preview. */
    @Test
    fun ownPageRecordsTheVoiceCardAndPreviewsTheAvatar() {
        val me = backend.member("Selfie")
        val main = AppRun.mineTab(me)
        main.findViewById<View>(R.id.mine_base_info_scope).performClick()
        val page = AppRun.goTo(UserCenterActivity::class.java)
        AppUnderTest.await("own page") { page.findViewById<TextView>(R.id.tvUserNic).text.toString() == "Selfie" }
        // Before any voice is saved, the card's action reads "record".
        assertEquals(page.getString(R.string.record_text), page.findViewById<TextView>(R.id.tv_operate).text.toString())

        // The voice card: record (the test writes what the microphone would), upload (#12), save (#37).
        shadowOf(page.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<View>(R.id.voice_card).performClick()
        shadowOf(getMainLooper()).idle()
        val dialog = page.supportFragmentManager.fragments.single { it is VoiceIntroductionDialog }.requireView()
        // Starts the recording; the bytes written just after stand in for the microphone's output
        // in the file the dialog reads.
        dialog.findViewById<View>(R.id.ic_sate).performClick()
        java.io.File(FileUtils.getAppFilesDir(page, "recorder"), "centerVoice.wav").writeBytes(ByteArray(800) { it.toByte() })
        // Recording stops itself at the 60 s limit.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        dialog.findViewById<View>(R.id.ic_sure).performClick()
        // A time other than 0" means the uploaded voice was saved back to the page.
        AppUnderTest.await("voice saved") { page.findViewById<TextView>(R.id.tv_time).text.toString() != "0\"" }
        // A fresh page from the same intent must load the saved voice from the server and offer
        // "edit" instead of "record".
        val reloaded = AppUnderTest.launch(UserCenterActivity::class.java, page.intent)
        AppUnderTest.await("shown after reload") {
            reloaded.findViewById<TextView>(R.id.tv_operate).text.toString() == page.getString(R.string.edit_text)
        }
        page.findViewById<View>(R.id.user_photo).performClick()

        val preview = AppRun.goTo(ImgPreviewActivity::class.java)
        // "1/1" means the preview holds exactly one image, the avatar.
        assertEquals("1/1", preview.findViewById<TextView>(R.id.page_number).text.toString())
        val image = preview.findViewById<android.view.ViewGroup>(R.id.image_pager).getChildAt(0)
        // A down event with no up event, followed by one second of idling, counts as a long press.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The long press offers the save: the avatar (a 90x160 PNG) is fetched through Fresco, written as a .jpg in the user's files.
        AppRoutes.pickOption(preview, preview.getString(R.string.save_photo))
        // The saved photo goes into a files directory named after the user's `pfid`.
        val saved = FileUtils.getAppFilesDir(preview, me.pfid)
        AppUnderTest.await("photo saved") {
            val jpg = saved.listFiles { f -> f.name.endsWith(".jpg") }?.singleOrNull()
            // `runCatching` keeps the poll going while the file is still partly written and cannot
            // be read as an image yet.
            jpg != null && runCatching { javax.imageio.ImageIO.read(jpg) }.getOrNull()?.let { it.width == 90 && it.height == 160 } == true
        }
    }

    /**
     * Depth-first search in child order; returns the first gate found, or null when the tree holds
     * none.
     */
    private fun findGate(view: View): View? = when (view) {
        is VisitRecordNoVipView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findGate(view.getChildAt(it)) }
        else -> null
    }
}

/*
 * Drives the message tab's "more" popup into two flows against the stub backend. The first
 * searches users by name, then follows and unfollows the hit. The second opens the contacts
 * screen, finds a followed member there and opens a chat with them. Both tests go through
 * openFromMoreMenu, which logs in before launching MainActivity. Checks poll with
 * AppUnderTest.await instead of asserting at once. The backend's relations store is what both the
 * screens and the assertions read.
 */
package com.belraren.xcy.im

import android.os.Looper.getMainLooper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.member
import com.belraren.xcy.usercenter.MyRelationFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.UserStore

/** M3 find users and M4 contacts, both from the message tab's "more" menu. */
class FindUserTest : AppTest() {

    /** Logs me in, opens the message tab's "more" menu and picks entry. */
    private fun openFromMoreMenu(me: UserStore.User, entry: Int) {
        AppUnderTest.login(me)
        val main = AppUnderTest.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.rl_bottom_msg).performClick()
        // Idling the main looper lets the tab switch settle, so the right icon of the message
        // tab's title bar is in place before it is clicked.
        shadowOf(getMainLooper()).idle()
        main.findViewById<View>(R.id.iv_fragment_right_icon).performClick()
        // The right icon opens a popup window. entry is the id of a radio button inside that
        // popup's content, such as add_friend or connection_list.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<RadioButton>(entry).performClick()
    }

    @Test
    fun searchFindsUsersAndFollowsOne() {
        val me = backend.member("Seeker")
        val found = backend.member("Findable Fox")
        openFromMoreMenu(me, R.id.add_friend)
        // The add_friend entry leads to AddFriendActivity, which the rest of the test drives.
        val page = AppRun.goTo(AddFriendActivity::class.java)
        page.findViewById<EditText>(R.id.activity_search_content_et).run {
            setText("fox")
            // Firing IME_ACTION_SEARCH acts like the keyboard's search key and runs the query for
            // "fox".
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        // Exactly one hit is expected: "fox" matches Findable Fox but not Seeker.
        AppUnderTest.await("search result") { page.recyclerViewSupport!!.infos.size == 1 }
        val row = AppRoutes.row(page.findViewById(R.id.pullRecyclerView), 0)
        assertEquals("Findable Fox", row.findViewById<TextView>(R.id.tv_user_name).text.toString())
        row.findViewById<View>(R.id.tv_follow).performClick()
        // The follow is checked in the backend's relations, not only in the row's text.
        AppUnderTest.await("followed") { backend.relations().isFollowing(me.pfid, found.pfid) }
        // The row is looked up again each poll because the list may rebind it after the follow.
        AppUnderTest.await("row shows it") {
            AppRoutes.row(page.findViewById(R.id.pullRecyclerView), 0).findViewById<TextView>(R.id.tv_follow)
                .text.toString() == page.getString(R.string.already_follow)
        }
        // Unfollowing asks first.
        AppRoutes.row(page.findViewById(R.id.pullRecyclerView), 0).findViewById<View>(R.id.tv_follow).performClick()
        // Idling lets the confirmation appear before its option is picked.
        shadowOf(getMainLooper()).idle()
        // Confirming with btn_sure is what unfollows; until then the relation stays.
        AppRoutes.pickOption(page, page.getString(R.string.btn_sure))
        AppUnderTest.await("unfollowed") { !backend.relations().isFollowing(me.pfid, found.pfid) }
    }

    @Test
    fun contactsListTheFollowedAndOpenTheirChat() {
        val me = backend.member("Contact owner")
        val pal = backend.member("Pal")
        // The follow is set up directly in the backend, so Pal is in the contacts list before the
        // screen opens.
        backend.relations().follow(me.pfid, pal.pfid)
        openFromMoreMenu(me, R.id.connection_list)
        val contacts = AppRun.goTo(AddressActivity::class.java)
        shadowOf(getMainLooper()).idle()
        // AddressActivity hosts the follow list in a MyRelationFragment; first throws if none is
        // attached.
        val follows = contacts.supportFragmentManager.fragments.first { it is MyRelationFragment } as MyRelationFragment
        val list = follows.requireView().findViewById<PullRecyclerView>(R.id.pullRecyclerView)
        // Waits for a row to exist and for row 0 to be bound to Pal. The nullable name lookup
        // tolerates a row that has no name view yet.
        AppUnderTest.await("follow list") {
            (list.view.adapter?.itemCount ?: 0) > 0 && AppRoutes.row(list, 0).findViewById<TextView?>(R.id.tv_user_name)?.text.toString() == "Pal"
        }
        val row = AppRoutes.row(list, 0)
        // The chat opens from the row's middle area.
        row.findViewById<View>(R.id.mid_container).performClick()
        val chat = AppRun.nextScreen()
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        // The chat's peer travels inside the intentJsonParam string extra, so the check looks for
        // Pal's pfid in it.
        assertEquals(true, chat.getStringExtra("intentJsonParam")?.contains(pal.pfid))
    }
}

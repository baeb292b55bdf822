/*
 * Drives the user search screen end to end against the stub backend: 21 matching users are seeded,
 * a padded upper-case key is submitted through the keyboard's search action, and a second page is
 * pulled from the list's footer. It then checks the first row's name, and that tapping the row
 * starts UserCenterActivity with that user's pfid inside its JSON extra. Last, back is sent to the
 * page and its history grid must hold the key trimmed and lower-cased. The footer refresh has to
 * wait until the first page has settled.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.GridView
import android.widget.EditText
import android.widget.TextView
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.usercenter.UserCenterActivity
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** H4: route 8's user search (#52) pages its results, keeps the key in the history, and a row opens the user's page. */
class SearchActivityTest : AppTest() {

    @Test
    fun searchPagesUsersKeepsHistoryAndOpensAUser() {
        AppUnderTest.login(backend.users().createUser("seeker"))
        // With 21 users, a first page of 20 leaves exactly one for the second page, and every name
        // contains the key.
        val found = (1..21).map { backend.users().createUser("Finder $it") }
        val page = AppUnderTest.launch(SearchActivity::class.java, Screens.route(Screens.host(), ActionCodes.actionCode8))

        page.findViewById<EditText>(R.id.activity_search_content_et).apply {
            // The spaces and upper case make the later history check prove the key was normalised
            // to "finder".
            setText(" FINDER ")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val list = page.findViewById<PullRecyclerView>(R.id.pullRecyclerView)
        AppUnderTest.await("the first page") { list.view.adapter?.itemCount == 20 }
        // the list's footer closes a moment after the page came
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second page brings the one remaining user: 20 + 1 rows plus the "no more" row makes
        // 22.
        list.startFooterRefresh()
        // 21 users and the list's "no more" row
        AppUnderTest.await("the second page") { list.view.adapter?.itemCount == 22 }

        val row = AppRoutes.row(list, 0)
        // The first user created is expected as the first row.
        assertEquals(found[0].nickname, row.findViewById<TextView>(R.id.tv_user_name).text.toString())
        row.findViewById<View>(R.id.itemView).performClick()
        val user = AppUnderTest.lastStarted()!!
        assertEquals(UserCenterActivity::class.java.name, user.component!!.className)
        assertTrue(user.getStringExtra("intentJsonParam")!!.contains(found[0].pfid))

        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val history = page.findViewById<GridView>(R.id.gg_history_list)
        // Exactly one history entry, the searched key.
        assertEquals(listOf("finder"), (0 until history.adapter.count).map { history.adapter.getItem(it) })
    }
}

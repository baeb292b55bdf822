/*
 * Checks how the message tab groups incoming conversations. A followed sender gets its own row,
 * and non-followed senders fold into one stranger-box row; each row shows its unread count.
 * Messages come from OtherUser clients on their own sockets. The test therefore waits first for
 * the app's socket, then for totalUnread in the shared ConversationManager. Because ChatController
 * and that manager are process-wide, closeOthers closes every OtherUser and resets both after each
 * test.
 */
package com.belraren.xcy.im

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.home.IMFragment
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.member
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** M2: the message tab lists conversations with unread counts; strangers gather in the stranger inbox. */
class MessageTabTest : AppTest() {
    private val others = mutableListOf<OtherUser>()

    @After
    fun closeOthers() {
        others.forEach { it.close() }
        // Resetting the shared controller and conversation store keeps one test's conversations
        // and unread totals out of the next.
        ChatController.exit()
        ConversationManager.getInstance().clear()
    }

    /**
     * Maps each list entry to its conversation user's nickname. An entry whose data is not a
     * ConversationItem, or whose user is unknown, gives null. It is also called on
     * StrangerFragment, which therefore must be an IMFragment.
     */
    private fun IMFragment.names() = recyclerViewSupport!!.infos.map { (it.data as? ConversationItem<*>)?.let { c -> ChatControl.getUserInfo(c)?.nickname } }

    private fun unread(list: PullRecyclerView, pos: Int) =
        AppRoutes.row(list, pos).findViewById<TextView>(R.id.tv_conversation_unreadnum).text.toString()

    @Test
    fun conversationsShowUnreadCountsStrangersReadAllAndDelete() {
        val me = backend.member("Me")
        val friend = backend.member("Friend")
        val stranger = backend.member("Stranger")
        backend.relations().follow(me.pfid, friend.pfid)
        AppUnderTest.login(me)
        val main = AppUnderTest.launch(MainActivity::class.java)
        // The app's state socket must be online before the others speak, so their messages reach
        // it live.
        AppUnderTest.await("my state socket") { backend.sockets().isOnline(me.pfid) }
        // The stranger is not followed, so both of its messages go to the stranger box.
        OtherUser(backend, stranger, me.pfid).also { others.add(it) }.run { say(me.pfid, "who am I"); say(me.pfid, "guess") }
        // Waiting for both stranger messages before the friend speaks fixes the arrival order, so
        // the friend's conversation is the newest.
        AppUnderTest.await("the stranger's first") { ConversationManager.getInstance().totalUnread == 2 }
        OtherUser(backend, friend, me.pfid).also { others.add(it) }.say(me.pfid, "hi")

        AppUnderTest.await("the three messages in") { ConversationManager.getInstance().totalUnread == 3 }
        main.findViewById<View>(R.id.rl_bottom_msg).performClick()
        shadowOf(getMainLooper()).idle()
        val tab = main.supportFragmentManager.fragments.first { it is IMFragment } as IMFragment
        // Friend comes first and the stranger box second: one followed conversation, then one row
        // standing for all strangers.
        AppUnderTest.await("both rows") { tab.names() == listOf("Friend", main.getString(R.string.msg_stranger_box)) }
        val list = tab.requireView().findViewById<PullRecyclerView>(R.id.pullRecyclerView)
        // Row 0 shows 1 (the friend's "hi") and row 1 shows 2 (the stranger's two messages), which
        // together make the total of 3.
        assertEquals(listOf("1", "2"), listOf(unread(list, 0), unread(list, 1)))

        AppRoutes.row(list, 1).performClick()
        val inbox = AppRun.goTo(ConversationsActivity::class.java)
        val strangers = inbox.supportFragmentManager.fragments.first { it is StrangerFragment } as StrangerFragment
        AppUnderTest.await("stranger list") { strangers.names() == listOf("Stranger") }
        val readAll = strangers.requireView().findViewById<TextView>(R.id.tv_fragmet_right_title)
        // The stranger page's right title is a read-all action; it is disabled once nothing is
        // left unread.
        readAll.performClick()
        AppUnderTest.await("all read") { !readAll.isEnabled }
        // Only the friend's message stays unread: 3 − 2 = 1.
        assertEquals(1, ConversationManager.getInstance().totalUnread)
        // The stranger-box row on the tab behind also loses its count.
        assertFalse(AppRoutes.row(list, 1).findViewById<View>(R.id.tv_conversation_unreadnum).isShown)

        // A long press on the friend's row opens an options sheet in the tab's child fragment
        // manager.
        AppRoutes.row(list, 0).performLongClick()
        shadowOf(getMainLooper()).idle()
        AppRoutes.pickOption(tab.childFragmentManager, main.getString(R.string.action_del))
        AppUnderTest.await("friend gone") { tab.names() == listOf(main.getString(R.string.msg_stranger_box)) }
        // Deleting the friend's conversation removes its one unread message, so the total drops to
        // 0.
        assertEquals(0, ConversationManager.getInstance().totalUnread)
    }
}

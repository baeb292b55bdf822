/*
 * Runs a chat between two backend users: "me" in the app and "friend" driven through OtherUser.
 * Main connects my state socket, and the friend then sends a text and an image, which raise the
 * unread count to 2. The chat opened by route 5 shows both rows, and a reply reaches the friend
 * and is acknowledged. A long press reports the first row and another deletes the image. With the
 * phone cleared, sending is refused. Rows are read from recyclerViewSupport.infos in order, and
 * the friend side's said list records what reached it.
 */
package com.belraren.xcy.im

import android.os.Looper.getMainLooper
import android.widget.EditText
import android.widget.TextView
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.R
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.im.beans.UserSimpleEntity
import com.belraren.xcy.im.view.ChatTextFriendView
import com.belraren.xcy.im.view.ChatTextMeView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvViewManager
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatActivityTest : AppTest() {
    /**
     * Held in a field so tearDown can close it even when the test fails partway.
     */
    private var other: OtherUser? = null

    @After
    fun tearDown() {
        other?.close()
        // The chat controller is left only after the friend's side is closed.
        ChatController.exit()
    }

    /**
     * M1: the main page connects the user's state socket; a chat opened by route 5 shows the
     * other user's text and image, sends a reply, reports one message (#11) and deletes another;
     * without a bound phone a message is refused with the bind-phone prompt.
     */
    @Test
    fun twoUsersChatWithTextAndImageThenReportAndDelete() {
        // A bound mobile is needed so the earlier messages go through; clearing it at the end
        // brings the prompt.
        val me = backend.users().createUser("me").apply { mobile = "8613800000901" }
        val friend = backend.users().createUser("friend")
        AppUnderTest.login(me)
        val main = AppUnderTest.launch(MainActivity::class.java)
        // The friend speaks only once my socket is online, so both messages arrive while the app
        // is connected.
        AppUnderTest.await("my state socket") { backend.sockets().isOnline(me.pfid) }
        val friendSide = OtherUser(backend, friend, me.pfid).also { other = it }
        friendSide.say(me.pfid, "hello")
        // Type 3 with an imgurl body is the image message; its picture is served by the test
        // backend.
        friendSide.say(me.pfid, "{\"imgurl\":\"${backend.httpUrl()}/pic.png\"}", 3)
        AppUnderTest.await("both received") { ConversationManager.getInstance().totalUnread == 2 }

        val target = UserSimpleEntity().apply { userId = friend.pfid; nickname = friend.nickname }
        val chat = AppRoutes.open(main, ChatActivity::class.java, ActionCodes.actionCode5, target)
        val rows = chat.recyclerViewSupport!!
        // Two rows, the text then the image, in the order they were sent.
        AppUnderTest.await("history") { rows.infos.size == 2 }
        assertEquals(friend.nickname, chat.title.toString())
        val list = chat.findViewById<PullRecyclerView>(R.id.pullRecyclerView)
        // The friend's text uses ChatTextFriendView's registered view type, so it is shown on the
        // friend's side.
        assertEquals(RvViewManager.getInstance().getViewType(ChatTextFriendView::class.java), rows.infos[0].viewType)
        assertEquals("hello", AppRoutes.row(list, 0).findViewById<TextView>(R.id.msg_content).text.toString())
        assertTrue(AppRoutes.row(list, 1).findViewById<android.view.View>(R.id.msg_img).isShown)

        chat.findViewById<EditText>(R.id.chat_input_edit).setText("hi there")
        chat.findViewById<android.view.View>(R.id.chat_input_send).performClick()
        AppUnderTest.await("reply said") { friendSide.said.isNotEmpty() }
        assertEquals("hi there", friendSide.said[0].content)
        // My reply is appended after the two received rows, so it is at index 2.
        val mine = rows.infos[2]
        assertEquals(RvViewManager.getInstance().getViewType(ChatTextMeView::class.java), mine.viewType)
        // index is filled once the server acknowledges the message; client_state should then be
        // back at chat_default.
        AppUnderTest.await("reply acknowledged") { (mine.data as ChatItem<*>).index != null }
        assertEquals(ChatConst.chat_default, (mine.data as ChatItem<*>).client_state)

        AppRoutes.row(list, 0).performLongClick()
        // Idling lets the long-press menu appear before an option is picked from it.
        shadowOf(getMainLooper()).idle()
        AppRoutes.pickOption(chat, chat.getString(R.string.action_report))
        AppUnderTest.await("report filed") { backend.common().reports().isNotEmpty() }
        val report = backend.common().reports().single()
        assertEquals(friend.pfid, report.toPfid)
        assertEquals(ChatViewModel.REPORT_CHAT_MSG, report.reportId)
        // The content is passed as the failure message; it must carry the reported text.
        assertTrue(report.content, report.content.contains("hello"))

        AppRoutes.row(list, 1).performLongClick()
        shadowOf(getMainLooper()).idle()
        AppRoutes.pickOption(chat, chat.getString(R.string.action_del))
        // Deleting the image row leaves two rows: the friend's text and my reply.
        AppUnderTest.await("row gone") { rows.infos.size == 2 }
        assertEquals("hello", (rows.infos[0].data as ChatItem<*>).content)
        assertEquals("hi there", (rows.infos[1].data as ChatItem<*>).content)

        // With no bound phone nothing is said (740): the chat asks to bind one.
        me.mobile = ""
        chat.findViewById<EditText>(R.id.chat_input_edit).setText("unbound")
        chat.findViewById<android.view.View>(R.id.chat_input_send).performClick()
        AppUnderTest.await("the bind-phone prompt, nothing said") {
            // said.size staying 1 shows that only the earlier reply ever reached the friend.
            chat.supportFragmentManager.fragments.any { it is CommonAlertDialog } && friendSide.said.size == 1
        }
    }
}

/*
 * Sends a chat line from the app's room input and reads it at a second user, who is connected as a
 * RoomPeer socket client collecting "say" events. Before the line goes out, the talker and five
 * other users are made guards of the anchor. The anchor then edits the guard badge, and the test
 * waits for the title_update event on RxBus. The test also waits for the listener's join event and
 * for the listener's avatar row in the chat list. Each RxBus subscription is disposed as soon as
 * its wait passes.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomUserJoin
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventUpdateTitle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * R5: a line typed in the room's input (MultiInputView) goes out as socket "say" and reaches another
 * user in the room, with the guard badge its anchor set while the talker, a guard, was in the room.
 */
class RoomChatTest : AppTest() {

    @Test
    fun chatLineReachesAnotherUserInTheRoom() {
        val talker = backend.users().createUser("talker")
        val anchor = backend.users().get(backend.rooms().get(LIVE_ID).anchorPfid)
        (1..5).map { backend.users().createUser("guard $it") }.plus(talker).forEach { backend.guards().addGuard(it.pfid, anchor.pfid, 30) }
        val activity = RoomUnderTest.enter(backend, talker, LIVE_ID)
        val joined = CopyOnWriteArrayList<String>()
        // Subscribed before the peer connects so its join cannot be missed; a join without an
        // opUser is recorded as an empty id.
        val joins = RxBus.subscribe(IMEventRoomUserJoin::class) { joined.add(it.opUser?.userId.orEmpty()) }
        val titles = CopyOnWriteArrayList<IMEventUpdateTitle>()
        val titleUpdates = RxBus.subscribe(IMEventUpdateTitle::class) { titles.add(it) }
        // "Stars" is the badge name that the say's title must carry at the end.
        RoomUnderTest.call(backend, anchor, "voiceapp/guard/edit", mapOf("nickname" to "Stars", "style" to "2"))
        AppUnderTest.await("the badge's title_update") { titles.isNotEmpty() }
        titleUpdates.dispose()
        // The listener picks avatar 2 so that its arrival line shows an avatar picture
        // (chat_image) in the talker's chat list.
        val listener = backend.users().createUser("listener").also { backend.avatars().addAvatar(it.pfid, 2) }
        RoomUnderTest.call(backend, listener, "avatar/user/use", mapOf("avatar_id" to "2"))
        RoomPeer(backend, listener, LIVE_ID, "say").use { peer ->
            // The listener's arrival reaches the talker's room: the talker's chat socket is in.
            AppUnderTest.await("the listener's arrival in the room") { peer.user.pfid in joined }
            joins.dispose()
            AppUnderTest.await("the arrival's chat line in the listener's avatar") {
                Screens.find<View>(Screens.laidOut(activity.findViewById<View>(R.id.room_chat_list))).any { it.id == R.id.chat_image && it.isShown }
            }

            activity.findViewById<View>(R.id.room_bottom_input).performClick()
            // The main looper is idled so the input view is open before text is put into its edit
            // field.
            shadowOf(Looper.getMainLooper()).idle()
            // The surrounding spaces must be trimmed: the peer has to receive "hello room".
            activity.findViewById<EditText>(R.id.multi_input_edit).setText("  hello room  ")
            activity.findViewById<View>(R.id.multi_input_send).performClick()

            AppUnderTest.await("say at the listener") { peer.events("say").isNotEmpty() }
            // single() also asserts the line went out exactly once.
            val say = peer.events("say").single()
            assertEquals(talker.pfid, say.getJSONObject("op_user").getString("pfid"))
            val content = say.getJSONObject("op_chat").getJSONArray("content")
            assertEquals("hello room", content.getJSONObject(0).getString("text"))
            // The first title part of the chat line is the guard badge's name set by the anchor.
            assertEquals("Stars", say.getJSONObject("op_chat").getJSONArray("title").getJSONObject(0).getString("text"))
        }
    }

    companion object {
        private const val LIVE_ID = "200001"
    }
}

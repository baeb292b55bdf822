/*
 * Checks the anchor's user card in room 200001 as seen by a viewer. The card must show the
 * anchor's name and VIP badge, open the avatar page, follow the anchor at the backend, and close
 * with an @ mention typed into the room input. The anchor's VIP state and worn avatar are set at
 * the backend before the viewer enters, so the card loads them. The card is found by its
 * class-name tag in the room fragment's child fragment manager.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.avatar.MyAvatarActivity
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserCardDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * R11: the anchor's user card (#54) opens the avatar page from the anchor's avatar, follows the
 * anchor (#55) and starts an @ mention in the room's input.
 */
class RoomUserCardTest : AppTest() {
    @Test
    fun userCardFollowsAndMentions() {
        val viewer = backend.users().createUser("viewer")
        // vipState 1 is what the later check reads as the shown user_card_vip badge.
        val anchor = backend.users().get(backend.rooms().get(LIVE_ID).anchorPfid).apply { vipState = 1 }
        backend.avatars().addAvatar(anchor.pfid, 2)
        // The avatar is put on as the anchor would do it, through the HTTP API, so the card has an
        // avatar to open.
        RoomUnderTest.call(backend, anchor, "avatar/user/use", mapOf("avatar_id" to "2"))
        val activity = RoomUnderTest.enter(backend, viewer, LIVE_ID)
        val fragment = RoomUnderTest.fragment(activity)

        activity.findViewById<View>(R.id.room_anchor_layout).performClick()
        // The card is captured inside the wait, because the dialog's view can be null until it is
        // shown and filled with the anchor's name.
        var card: View? = null
        AppUnderTest.await("the anchor's card") {
            card = fragment.childFragmentManager.findFragmentByTag(UserCardDialog::class.java.name)?.view
            card?.findViewById<TextView>(R.id.user_name)?.text?.toString() == anchor.nickname
        }
        assertTrue("the anchor's VIP badge", card!!.findViewById<View>(R.id.user_card_vip).isShown)
        card!!.findViewById<View>(R.id.user_image_static).performClick()
        assertEquals(MyAvatarActivity::class.java.name, AppUnderTest.lastStarted()?.component?.className)

        card!!.findViewById<View>(R.id.action_follow).performClick()
        // The follow counts only once the backend's relations list the anchor among the viewer's
        // follows.
        AppUnderTest.await("followed") { anchor.pfid in backend.relations().following(viewer.pfid) }

        card!!.findViewById<View>(R.id.action_at).performClick()
        AppUnderTest.await("card closed") {
            // "!= true" passes both when the dialog is gone (null) and when it is no longer added.
            fragment.childFragmentManager.findFragmentByTag(UserCardDialog::class.java.name)?.isAdded != true
        }
        val input = activity.findViewById<EditText>(R.id.multi_input_edit)
        // The mention is the nickname after "@" with one trailing space.
        assertEquals("@${anchor.nickname} ", input.text.toString())
    }

    companion object {
        private const val LIVE_ID = "200001"
    }
}

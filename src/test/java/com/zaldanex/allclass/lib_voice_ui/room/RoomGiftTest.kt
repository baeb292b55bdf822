package com.zaldanex.allclass.lib_voice_ui.room

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GiftFallAnimView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GiftHangAnimView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GiftPathAnimView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SimpleSeatView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.GiftTableListDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomGiftEffectView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.UserStore

/**
 * R6: a gift sent from the gift panel (#106, #108, #110) is paid from the balance (server and app),
 * plays its effect and, sent to the anchor on the host seat, hangs on that seat; its gold raises
 * the room to first on the hour rank, with the notice (R15).
 */
class RoomGiftTest : AppTest() {

    @Test
    fun giftFromThePanelLowersTheBalanceAndPlaysItsEffect() {
        val sender = backend.users().createUser("giver")
        val anchor = backend.users().get(backend.rooms().get("200002").anchorPfid)
        RoomSetupTest.enterElsewhere(backend, anchor, "200002")
        RoomUnderTest.call(backend, anchor, "voiceapp/lm/user_manager", mapOf("live_id" to "200002", "type" to "5"))
        // Three visitors put 200001 first on the hour rank (by popularity while no room has income).
        (1..3).forEach { RoomSetupTest.enterElsewhere(backend, backend.users().createUser("visitor $it"), "200001") }
        val activity = RoomUnderTest.enter(backend, sender, "200002")
        val panel = { RoomUnderTest.fragment(activity).childFragmentManager.findFragmentByTag(GiftTableListDialog::class.java.name) }
        // The selected gift's icon pulses without end (anim_gift_item_select), and Robolectric runs
        // frames at once by default, so idling would never end: frames come as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        try {
            activity.findViewById<View>(R.id.room_bottom_gift).performClick()
            await("a gift selected", frames = true) { panel()?.view?.findViewById<View>(R.id.giftContainerBottomOperator)?.isEnabled == true }
            // The first gift of the first tab is selected: a one-gold rose for the anchor.
            panel()!!.requireView().findViewById<View>(R.id.giftContainerBottomOperator).performClick()
            await("the gift's effect with the sender", frames = true) { effectTexts(activity.window.decorView).any { sender.nickname in it } }
            assertEquals(UserStore.STARTING_GOLD - 1, sender.goldBalance(), 0.0)
            await("the balance in the app", frames = true) { AuthSession.balance == sender.goldBalance() }
            await("the rise to first in the hour rank's notice", frames = true) {
                activity.findViewById<TextView?>(R.id.hour_list_prompt)?.text.toString() == activity.getString(R.string.room_hour_list_up, "Hourly", 1)
            }
            assertFalse(panel()?.isAdded == true)
            val paths = Screens.find<GiftPathAnimView>(activity.window.decorView).single()
            val flying = { (0 until paths.childCount).map(paths::getChildAt).count { it !is GiftFallAnimView && it !is GiftHangAnimView } }
            await("the rose flying to the host seat", frames = true) { flying() > 0 }
            await("the rose landed and hanging on the host seat", frames = true) {
                stepViewAnimations(paths)
                flying() == 0 && Screens.find<SimpleSeatView>(activity.window.decorView).any { it.getPosInfo()?.position == 99 &&
                    it.getPosInfo()?.userInfo?.hangGift?.giftIcon?.endsWith("/gift_1.png") == true && it.seat_hang_gift.isShown }
            }
            // The rose has no fall animation (gift_mic's url is empty), so no fall view shows.
            assertFalse(Screens.find<GiftFallAnimView>(activity.window.decorView).any { it.getChildAt(0).isShown })
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }


    /**
     * Moves the view animations (View.startAnimation) below view to the looper's clock, as drawing
     * would on a device: the host draws nothing.
     */
    private fun stepViewAnimations(view: View) = Screens.all(view).toList().forEach { animated ->
        val animation = animated.animation ?: return@forEach
        val parent = animated.parent as View
        if (!animation.isInitialized) animation.initialize(animated.width, animated.height, parent.width, parent.height)
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), Transformation())
    }

    /** The texts shown in gift effect views. */
    private fun effectTexts(view: View, inEffect: Boolean = false): List<String> {
        val effect = inEffect || (view is RoomGiftEffectView && view.isShown)
        return when {
            view is TextView && effect && view.isShown -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { effectTexts(view.getChildAt(it), effect) }
            else -> emptyList()
        }
    }
}

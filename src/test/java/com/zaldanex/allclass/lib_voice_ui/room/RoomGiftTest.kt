package com.zaldanex.allclass.lib_voice_ui.room

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.GiftTableListDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomGiftEffectView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.BackendServer
import stubs.server.UserStore

/** R6: a gift sent from the gift panel (#106, #108) is paid from the balance and plays its effect in the room. */
@RunWith(RobolectricTestRunner::class)
class RoomGiftTest {
    @Before
    fun setUp() {
        AppUnderTest.started(backend)
    }

    @After
    fun tearDown() {
        ShadowChoreographer.setPaused(false)
        AppUnderTest.stop()
    }

    @Test
    fun giftFromThePanelLowersTheBalanceAndPlaysItsEffect() {
        val sender = backend.users().createUser("giver")
        val activity = RoomUnderTest.enter(backend, sender, LIVE_ID)
        val fragment = RoomUnderTest.fragment(activity)

        // The selected gift's icon pulses forever (anim_gift_item_select): no frames while the
        // panel is open, so idling the looper ends.
        ShadowChoreographer.setPaused(true)
        activity.findViewById<View>(R.id.room_bottom_gift).performClick()
        var send: View? = null
        AppUnderTest.await("gift panel with a gift selected") {
            val panel = fragment.childFragmentManager.findFragmentByTag(GiftTableListDialog::class.java.name)
            send = panel?.view?.findViewById(R.id.giftContainerBottomOperator)
            send?.isEnabled == true
        }
        send!!.performClick()
        // The default gift is the first of the first tab, a one-gold rose for the anchor.
        AppUnderTest.await("gift paid") { sender.goldBalance() < UserStore.STARTING_GOLD }
        AppUnderTest.await("panel closed") {
            fragment.childFragmentManager.findFragmentByTag(GiftTableListDialog::class.java.name)?.isAdded != true
        }
        ShadowChoreographer.setPaused(false)

        AppUnderTest.await("balance in the app") { AuthSession.balance < UserStore.STARTING_GOLD }
        assertEquals(UserStore.STARTING_GOLD - 1, sender.goldBalance(), 0.0)
        assertEquals(sender.goldBalance(), AuthSession.balance, 0.0)
        AppUnderTest.await("gift effect with the sender") {
            effectTexts(activity.window.decorView).any { it.contains(sender.nickname) }
        }
    }

    /** The texts of the shown gift effect views. */
    private fun effectTexts(view: View, inEffect: Boolean = false): List<String> {
        val effect = inEffect || (view is RoomGiftEffectView && view.isShown)
        return when {
            view is TextView && effect && view.isShown -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { effectTexts(view.getChildAt(it), effect) }
            else -> emptyList()
        }
    }

    companion object {
        private const val LIVE_ID = "200002"
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppUnderTest.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            AppUnderTest.stopBackend(backend)
        }
    }
}

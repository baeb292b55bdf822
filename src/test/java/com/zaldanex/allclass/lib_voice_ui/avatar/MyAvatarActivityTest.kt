/*
 * Gives a new user two owned avatars and opens MyAvatarActivity from the intent that route 43
 * starts. It then presses the first visible use button and waits for an in-use marker to appear.
 * Finally it checks the one RxBus event and the page's selected item against the user's
 * avatarIcon.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar

import android.view.View
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateAvatar
import org.junit.Assert.assertEquals
import org.junit.Test

class MyAvatarActivityTest : AppTest() {
    /**
     * Route 43 lists the avatars the user owns (#117); "use" on the selected one equips it (#118),
     * tells the other screens and marks it in use.
     */
    @Test
    fun theSelectedAvatarIsEquipped() {
        val me = backend.users().createUser("dresser")
        backend.avatars().addAvatar(me.pfid, 2)
        backend.avatars().addAvatar(me.pfid, 5)
        AppUnderTest.login(me)
        // Screens.route returns the intent that the route started, and launch builds the page from
        // that intent.
        val page = AppUnderTest.launch(MyAvatarActivity::class.java, Screens.route(Screens.host(), ActionCodes.actionCode43))

        // Searches the whole decor view, so buttons inside list rows are found by id.
        fun views(id: Int) = Screens.all(page.window.decorView).filter { it.id == id }.toList()
        AppUnderTest.await("the avatars") { views(R.id.iv_avatar_touse).any { it.visibility == View.VISIBLE } }
        val posted = mutableListOf<UIEventUpdateAvatar>()
        // The subscription opens before the click, so the event cannot be missed. It is disposed
        // only after the in-use marker shows.
        val subscription = RxBus.subscribe(UIEventUpdateAvatar::class) { posted.add(it) }
        views(R.id.iv_avatar_touse).first { it.visibility == View.VISIBLE }.performClick()

        AppUnderTest.await("the avatar in use") { views(R.id.iv_avatar_using).any { it.visibility == View.VISIBLE } }
        subscription.dispose()
        // Exactly one event must be posted, carrying the user's avatarIcon, which must also be the
        // selected item's image.
        assertEquals(listOf(UIEventUpdateAvatar(me.avatarIcon)), posted)
        assertEquals(MyAvatarActivity.selectedItem!!.image, me.avatarIcon)
    }
}

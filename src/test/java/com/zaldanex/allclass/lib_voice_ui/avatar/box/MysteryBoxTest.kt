/*
 * Walks a new user through MysteryBoxActivity, opened by route 44. The user makes a single coin
 * draw, confirms it in BoxDrawTipsDialog, sees the LuckDrawActivity reveal, then exchanges cat
 * food for tickets in BoxExchangeTicketDialog. Each step waits on the screen with
 * AppUnderTest.await, then checks the backend's balance, owned avatars, tickets and cat food. The
 * numbers carry through: 1000 coins less one 20-coin draw is 980, and 100 cat food less 30 for 3
 * tickets leaves 70.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw.LuckDrawActivity
import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MysteryBoxTest : AppTest() {
    /**
     * Route 44: the page shows the balance (#119); a single draw of the coin box, confirmed, spends
     * its price (#120) and opens the reveal with the one avatar got; cat food buys tickets (#121,
     * #122).
     */
    @Test
    fun aDrawSpendsTheBalanceAndRevealsTheAvatarAndCatFoodBuysTickets() {
        val me = backend.users().createUser("collector")
        AppUnderTest.login(me)
        val page = AppUnderTest.launch(MysteryBoxActivity::class.java, Screens.route(Screens.host(), ActionCodes.actionCode44))
        val balance = page.findViewById<TextView>(R.id.tv_yinfu)
        // A new user's page is expected to show a balance of 1000.
        AppUnderTest.await("the box page") { balance.text.toString() == "1000" }

        // the coin box (20 coins a draw) comes first
        AppUnderTest.await("the boxes") { Screens.all(page.window.decorView).any { it.id == R.id.ll_single } }
        // The first ll_single view found belongs to the coin box, which the page lists first.
        Screens.all(page.window.decorView).first { it.id == R.id.ll_single }.performClick()
        AppUnderTest.await("the draw prompt") { Screens.shown<BoxDrawTipsDialog>(page) != null }
        val prompt = Screens.shown<BoxDrawTipsDialog>(page)!!.requireView()
        assertEquals("Spend 20 coins?", prompt.findViewById<TextView>(R.id.tv_content).text.toString())
        prompt.findViewById<View>(R.id.tv_confirm).performClick()

        // reveal keeps the last non-null start seen across polls, so a null on a later poll does
        // not lose it.
        var reveal: Intent? = null
        AppUnderTest.await("the reveal") {
            reveal = AppUnderTest.lastStarted() ?: reveal
            reveal?.component?.className == LuckDrawActivity::class.java.name
        }
        // The reveal carries the draw result under RESULT_KEY. The cast fails if that extra is
        // missing or of another type.
        val got = (reveal!!.getSerializableExtra(LuckDrawActivity.RESULT_KEY) as LuckDrawList).list!!
        assertEquals(1, got.size)
        // The backend must own exactly the one avatar that was revealed.
        assertEquals(listOf(got[0].id), backend.avatars().owned(me.pfid))
        AppUnderTest.await("the balance after the draw") { balance.text.toString() == "980" }
        // 1000 minus the 20-coin draw leaves 980, on screen and in the backend alike.
        assertEquals(980.0, me.goldBalance(), 0.0)

        page.findViewById<View>(R.id.tv_ticket).performClick()
        // Waits until the exchange dialog shows 100 cat food, formatted with last_cat_food.
        AppUnderTest.await("the exchange info") {
            Screens.shown<BoxExchangeTicketDialog>(page)?.view?.findViewById<TextView>(R.id.tv_food_count)
                ?.text?.toString() == page.getString(R.string.last_cat_food, 100)
        }
        val exchange = Screens.shown<BoxExchangeTicketDialog>(page)!!.requireView()
        // typing 100 and deleting the 1 leaves leading zeros, which the field strips
        exchange.findViewById<EditText>(R.id.et_count).setText("00")
        // Replaces "00" with "3", so 3 tickets are bought.
        exchange.findViewById<EditText>(R.id.et_count).setText("3")
        exchange.findViewById<View>(R.id.tv_confirm).performClick()
        AppUnderTest.await("the tickets") { page.findViewById<TextView>(R.id.tv_ticket).text.toString() == "3" }
        assertEquals(3L, backend.avatars().tickets(me.pfid))
        // 30 cat food was spent on 3 tickets, 10 each, leaving 70 of the 100.
        assertEquals(70L, me.catFood())
        // The dialog must be closed once the exchange is confirmed.
        assertTrue(Screens.shown<BoxExchangeTicketDialog>(page) == null)
    }
}

/*
 * Checks that claiming a done daily task adds its cat food. The check-in task is marked done at
 * the server before the route 20 screen opens, so its row offers "Claim". The claim's effect is
 * checked twice: on screen as the award text, and at the backend as the user's balance.
 */
package com.zaldanex.allclass.lib_voice_ui.task

import android.view.View
import android.widget.TextView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.TaskApi

class DailyTaskTest : AppTest() {
    /** Route 20 lists the day's tasks (#114); claiming a done one adds its cat food (#115). */
    @Test
    fun claimingADoneTaskAddsItsCatFood() {
        val me = backend.users().createUser("cat keeper")
        AppUnderTest.login(me)
        backend.tasks().complete(me.pfid, TaskApi.TASK_CHECK_IN)
        val tasks = AppUnderTest.launch(DailyTaskActivity::class.java, Screens.route(Screens.host(), ActionCodes.actionCode20))

        // The walk starts at the title TextView and goes up through its parents to the first
        // ancestor that holds a taskItemAction view, which is that task's row. It returns null if
        // no title matches.
        fun row(title: String): View? = generateSequence(Screens.find<TextView>(tasks.window.decorView)
            .firstOrNull { it.id == R.id.taskItemTitle && it.text.toString() == title } as View?) { it.parent as? View }
            .firstOrNull { it.findViewById<View>(R.id.taskItemAction) != null }
        // The rows come from the server, so the test waits until the title is listed before
        // looking up its row.
        AppUnderTest.await("the tasks") {
            Screens.find<TextView>(tasks.window.decorView).any { it.id == R.id.taskItemTitle && it.text.toString() == "Daily check-in" }
        }
        val claim = row("Daily check-in")!!.findViewById<TextView>(R.id.taskItemAction)
        assertEquals("Claim", claim.text.toString())
        claim.performClick()

        AppUnderTest.await("the award") {
            tasks.findViewById<TextView>(R.id.taskAwardMoney).text.toString() == "5g" + tasks.getString(R.string.title_food)
        }
        // 105 is the 5 g award on top of the balance the new user holds before the claim.
        assertEquals(105L, me.catFood())
    }
}

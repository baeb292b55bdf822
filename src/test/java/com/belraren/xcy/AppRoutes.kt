package com.belraren.xcy

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import org.junit.Assert.assertEquals

/** The app's routes as a user's tap asks for them, for the app's own screens. */
object AppRoutes {

    /** Asks the app's route parser, from the screen from, for route id and opens the screen it started (of type). */
    fun <T : Activity> open(from: Activity, type: Class<T>, id: Int, param: Any? = null): T {
        val action = ActionEntity().also { action ->
            action.id = id
            param?.let { action.param = it }
        }
        AppLifecycleTracker.routeParser!!.parserRouteAction(from, action)
        val intent = AppUnderTest.lastStarted()!!
        assertEquals(type.name, intent.component!!.className)
        return AppUnderTest.launch(type, intent)
    }

    /** The row view of a list at position, after laying the list out on a phone-sized screen. */
    fun row(list: PullRecyclerView, position: Int): View {
        val view: RecyclerView = list.view
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
        return view.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Picks the entry titled title of the option sheet shown on activity. */
    fun pickOption(activity: FragmentActivity, title: String) = pickOption(activity.supportFragmentManager, title)

    /** Picks the entry titled title of the option sheet shown in manager (a fragment's rows show theirs there). */
    fun pickOption(manager: androidx.fragment.app.FragmentManager, title: String) {
        val sheet = manager.fragments
            .first { it is com.zaldanex.allclass.lib_common.views.OptionSelectDialog }
        val rows = sheet.requireView().findViewById<android.view.ViewGroup>(com.zaldanex.allclass.lib_common.R.id.ll_content)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(com.zaldanex.allclass.lib_common.R.id.tv_title).text.toString() == title }
            .performClick()
    }
}

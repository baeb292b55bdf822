package com.zaldanex.allclass.lib_voice_ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import org.junit.Assert.assertNotNull

/** What the tests of lib_voice_ui's screens share: routing as the app does, and views by type. */
object Screens {

    /** A screen of the app to route from, as the app's own screens do. */
    fun host(): FragmentActivity = AppUnderTest.launch(FragmentActivity::class.java)

    /** Routes the action through the app's route parser and gives the activity it started. */
    fun route(context: Context, id: Int, param: Any? = null): Intent {
        AppLifecycleTracker.routeParser!!.parserRouteAction(context, if (param == null) ActionEntity(id) else ActionEntity(id, param))
        val started = AppUnderTest.lastStarted()
        assertNotNull("route $id started nothing", started)
        return started!!
    }

    /** The view and all views below it, depth first. */
    fun all(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
        }
    }

    inline fun <reified T : View> find(view: View): List<T> = all(view).filterIsInstance<T>().toList()

    /** The view laid out on a phone-sized screen (a list with no size shows no rows). */
    fun <T : View> laidOut(view: T): T = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
    }

    /** The fragments added to the activity and, below each, to its children. */
    fun fragments(activity: FragmentActivity): Sequence<Fragment> = below(activity.supportFragmentManager)

    private fun below(manager: FragmentManager): Sequence<Fragment> = sequence {
        for (fragment in manager.fragments.filter { it.isAdded }) {
            yield(fragment)
            yieldAll(below(fragment.childFragmentManager))
        }
    }

    /** The one fragment of type T the activity shows now, or null. */
    inline fun <reified T : Fragment> shown(activity: FragmentActivity): T? =
        fragments(activity).filterIsInstance<T>().singleOrNull()
}

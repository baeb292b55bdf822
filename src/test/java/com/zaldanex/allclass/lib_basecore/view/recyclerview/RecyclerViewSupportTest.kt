/*
 * Checks that a row class marked with `@RvItem` is found, given its id as view type, and bound
 * from its data inside a `PullRecyclerView`. `NameRowView` inflates a library layout, keeps its
 * text view in `initView` and writes its data as a String in `setView`. The test gives
 * `RvViewManager` a context, feeds two rows through `RecyclerViewSupport.updateData`, lays the
 * list out and reads the type of the first row and the text of each bound row.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_basecore.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A row as the app's list rows are written: registered by @RvItem, bound from its row data. */
@RvItem(id = 9001)
class NameRowView(context: Context, fragmentManager: FragmentManager, parent: ViewGroup) :
    BaseRvItemView(context, fragmentManager, parent) {
    /**
     * Set in `initView` before `setView` writes to it.
     */
    private lateinit var nameView: TextView

    override fun initView(context: Context, view: View) {
        nameView = view.findViewById(R.id.tv_text)!!
    }

    override fun attachLayoutId(): Int = R.layout.view_voice_abnormal

    override fun setView() {
        // The row data must be a String; `BaseRvItemInfo`'s first argument, such as "Alice",
        // arrives here.
        nameView.text = data as String
    }
}

@RunWith(RobolectricTestRunner::class)
class RecyclerViewSupportTest {

    @Test
    fun rowsRegisteredByRvItemAreBoundInTheList() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // `RvViewManager` gets a context before any rows are looked up.
        RvViewManager.setContext(activity.applicationContext)
        val list = PullRecyclerView(activity)
        activity.setContentView(list)
        val support = RecyclerViewSupport(activity.supportFragmentManager, list, null)

        support.updateData(arrayListOf(
            BaseRvItemInfo("Alice", NameRowView::class.java),
            BaseRvItemInfo("Bob", NameRowView::class.java)))
        // Measure and layout make the RecyclerView create and bind its child rows; without them it
        // has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 480)

        // The view type of a row is the id given in its `@RvItem` annotation, 9001 here.
        assertEquals(9001, support.getItemType(0))
        // `view` is the RecyclerView inside `PullRecyclerView`; its children are the bound rows.
        val rows = list.view
        assertEquals(2, rows.childCount)
        assertEquals(listOf("Alice", "Bob"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_text)!!.text.toString() })
    }
}

/*
 * A RecyclerView item, annotated with item id -109 and span count 1, that shows a
 * DailyTaskSummaryEntity inside a DailyTaskProgressView. initView finds the progress view and
 * wires its obtain action to the host callback, then setView pushes the bound data into it. So
 * initView has to run before setView, or there is no view to update.
 */
package com.zaldanex.allclass.lib_voice_ui.task.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskSummaryEntity

@RvItem(id = -109, spanCount = 1)
class DailyTaskSummaryView(context: Context, fragmentManager: FragmentManager, parent: ViewGroup) : BaseRvItemView(context, fragmentManager, parent) {

    private var dailyTaskSummaryView: DailyTaskProgressView? = null

    /**
     * Both sides get the same 10 dp inset, converted to pixels for the device density, and top and
     * bottom are left unchanged.
     */
    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        val margin = DensityUtils.dpToPx(context, 10f)
        outRect.left = margin
        outRect.right = margin
        return true
    }

    override fun attachLayoutId(): Int {
        return R.layout.itemview_dailytask_summary
    }

    override fun initView(context: Context?, contentView: View?) {
        dailyTaskSummaryView = findViewById(R.id.taskSummaryView)
        // The task from the progress view is passed on with null as the second argument, and a
        // callback that does not implement ITaskActionCallback gets nothing.
        dailyTaskSummaryView?.taskObtainAction = {
            (callBack as? ITaskActionCallback)?.onTaskAction(it, null)
        }
    }

    override fun setView() {
        (data as? DailyTaskSummaryEntity)?.let {
            // This is skipped when the data is some other type or the progress view was not found
            // in the layout.
            dailyTaskSummaryView?.setSummary(it)
        }
    }




}

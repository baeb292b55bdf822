/*
 * Binds a visit-count header row in a RecyclerView. initView caches the two count TextViews, and
 * setView fills them from the row data when it is a VisitTotalRecord.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.VisitTotalRecord

@RvItem(id = -107, spanCount = 1)
class VisitRecordHeadView(context: Context, fm: FragmentManager, parent: ViewGroup) :
    BaseRvItemView(context, fm, parent) {
    /**
     * These are nullable because initView assigns them, not the constructor; the safe calls in
     * setView skip them while they are null.
     */
    var tvTodayNum: TextView? = null
    var tvHistoryNum: TextView? = null

    override fun attachLayoutId(): Int {
        return R.layout.itemview_visit_record_head
    }

    override fun initView(context: Context?, itemView: View?) {
        tvHistoryNum = findViewById(R.id.tv_history_visit_num)
        tvTodayNum = findViewById(R.id.tv_today_visit_num)
    }

    override fun setView() {
        val data = getData()
        // Any other data type leaves both texts unchanged.
        if (data is VisitTotalRecord) {
            // lastNum goes to the history count and dayNum goes to today's count.
            tvHistoryNum?.text = data.lastNum.toString()
            tvTodayNum?.text = data.dayNum.toString()
        }
    }
}

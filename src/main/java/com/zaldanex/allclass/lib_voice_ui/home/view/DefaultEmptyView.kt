/*
 * Shows a placeholder row for an EmptyPlaceEntity. initView first shows the generic empty icon
 * with the default tip string. setView replaces it only when the bean carries a non-empty tip,
 * picking the follow-page icon and toggling the title and side lines when fromFollowPage is set.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.EmptyPlaceEntity

/**
 *  默认空view
 */
@RvItem(id = -105, spanCount = 1)
class DefaultEmptyView(context: Context, lifecycleOwner: FragmentManager, parent: ViewGroup) :
    BaseRvItemView(context, lifecycleOwner, parent) {

    override fun attachLayoutId(): Int {
        return R.layout.view_follow_empty_recommen
    }

    override fun getItemOffsets(recyclerView: RecyclerView, outRect: Rect, position: Int): Boolean {
        // This row adds no top gap.
        outRect.top = 0
        return true
    }

    var emptyView: CommonPageStatusView? = null
    override fun initView(
        context: Context?,
        rootView: View?
    ) {
        emptyView = findViewById(R.id.empty_view)
        emptyView?.showErrorWithMessage(
            R.drawable.ic_com_empty,
            context?.getString(R.string.page_data_tips)
        )
    }

    override fun setView() {
        getData()?.also { data ->
            (data as? EmptyPlaceEntity)?.also { ept ->
                ept.tip?.takeIf { it.isNotEmpty() }?.also {

                    emptyView?.showErrorWithMessage(
                        if (ept.fromFollowPage) R.drawable.ic_follow_empty else R.drawable.ic_com_empty,
                        ept.tip
                    )

                    // The title and both side lines are shown only for the follow page and hidden
                    // otherwise.
                    findViewById<View>(R.id.tv_title).setVisible(ept.fromFollowPage)
                    findViewById<View>(R.id.v_left_line).setVisible(ept.fromFollowPage)
                    findViewById<View>(R.id.v_right_line).setVisible(ept.fromFollowPage)
                }
            }
        }
    }
}

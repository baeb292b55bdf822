/*
 * Hosts a nested grid of topic cells inside a single list row. initView wraps the layout's
 * pullRecyclerView in a RecyclerViewSupport, passing this view as its IRecyclerViewSupport, and
 * turns off pulling in both directions. setView turns each element of a MixBlockEntity's list into
 * a BaseRvItemInfo bound to BlockHomeTopicItemView and hands the whole list to updateData. setView
 * only has an effect after initView, because it reaches the grid solely through
 * recyclerViewSupport.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewType
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockEntity

@RvItem(id = 108, spanCount = 1)
class BlockHomeTopicRootView(
    context: Context,
    fragmentManager: FragmentManager,
    group: ViewGroup
) : BaseRvItemView(context, fragmentManager, group), RecyclerViewSupport.IRecyclerViewSupport {
    override fun attachLayoutId(): Int {
        return R.layout.itemview_hometopic_root
    }

    override fun recyclerViewType(): RecyclerViewType {
        return RecyclerViewType.WATERFALL
    }

    override fun waterfallSpanCount(): Int {
        // Five columns, the same as the spanCount of 5 declared on BlockHomeTopicItemView.
        return 5
    }

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        // Only the left side gets 12dp, while each child cell adds 12dp on its right. Top and
        // bottom each get half of 6dp.
        val offset = DensityUtils.dpToPx(context, 12f)
        val vOffset = DensityUtils.dpToPx(context, 6f) / 2
        outRect.top = vOffset
        outRect.bottom = vOffset
        outRect.left = offset
        return true
    }

    override fun initView(context: Context?, view: View?) {
        recyclerViewSupport = RecyclerViewSupport(
            fragmentManager,
            findViewById(R.id.pullRecyclerView),
            this
        ).apply {
            // Both pull directions are disabled, so the nested grid works only as a static
            // container.
            setCanPullUp(false)
        }
        recyclerViewSupport?.setCanPullDown(false)
    }

    /**
     * This stays null until initView, so any earlier setView call skips the update.
     */
    var recyclerViewSupport: RecyclerViewSupport? = null

    /**
     * If data is not a MixBlockEntity or its list is null, the previous cells stay in place. An
     * empty list sends an empty update, and seven entries give seven cells spread over five
     * columns.
     */
    override fun setView() {
        (data as? MixBlockEntity)?.list?.let { liveList ->
            val itemList = arrayListOf<BaseRvItemInfo>()
            for (item in liveList) {
                itemList.add(
                        BaseRvItemInfo(item, BlockHomeTopicItemView::class.java)
                )
            }
            recyclerViewSupport?.updateData(itemList)
        }
    }
}

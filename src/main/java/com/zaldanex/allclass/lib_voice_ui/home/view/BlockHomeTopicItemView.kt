/*
 * Shows one topic tab as a grid cell with its title and icon, and on tap routes through the app's
 * route parser. The route carries a MixTab holding only the tab's id. The layout comes from
 * attachLayoutId, initView binds the views and installs the click listener, and setView fills them
 * in. Both the click handler and setView act only when data is a MixBlockData with a non-null tab;
 * any other data leaves the cell unchanged and makes taps do nothing.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab

/**
 * The span count of 5 equals the waterfallSpanCount of BlockHomeTopicRootView, which is the view
 * that creates these cells.
 */
@RvItem(id = 2, spanCount = 5)
class BlockHomeTopicItemView(
    context: Context,
    fragmentManager: FragmentManager,
    group: ViewGroup
) : BaseRvItemView(context, fragmentManager, group) {
    override fun attachLayoutId(): Int {
        return R.layout.itemview_hometopic_item
    }

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        // Only the right side gets the 12dp gap. Top and bottom each get half of 6dp, so cells in
        // adjacent rows sit about 6dp apart; for example, at density 2, 6dp is 12px, giving 6px
        // above and 6px below.
        val offset = DensityUtils.dpToPx(context, 12f)
        val vOffset = DensityUtils.dpToPx(context, 6f) / 2
        outRect.top = vOffset
        outRect.bottom = vOffset
        outRect.right = offset
        return true
    }

    /**
     * These stay null until initView looks them up, and setView uses safe calls on them.
     */
    var tvTitle: TextView? = null
    var sdCover: SimpleDraweeView? = null


    override fun initView(context: Context?, view: View?) {
        tvTitle = findViewById(R.id.tv_title)
        sdCover = findViewById(R.id.sd_cover)
        // The listener reads data when the tap happens rather than when initView runs, so a reused
        // view routes with whatever item it holds at that moment.
        view?.setOnClickListener {
            (data as? MixBlockData)?.let { data ->
                data.tab?.let { tab ->
                    ActionCodes.actionCode4.let {
                        // This context is initView's parameter; if it is null, the tap does
                        // nothing.
                        context?.run {
                            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                                this,
                                ActionEntity().apply {
                                    // The action id is ActionCodes.actionCode4, taken from the
                                    // enclosing let, and the param is a new MixTab that copies
                                    // only the tab id.
                                    id = it
                                    param = MixTab().apply {
                                        id = tab.id
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    override fun setView() {
        (data as? MixBlockData)?.let { data ->
            data.tab?.let { tab ->
                tvTitle?.text = tab.title
                ImageHelper.loadUrl(
                    sdCover,
                    tab.icon,
                )
            }
        }
    }
}

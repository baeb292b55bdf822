/*
 * Shows a looping banner as recycler-view item type 101. setView sets the banner's height from the
 * first entry's aspect ratio times the screen width, then passes the whole list to
 * LoopBannerView.updateData. The margins are 12dp at the sides and half of that above and below.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockEntity

@RvItem(id = 101, spanCount = 1)
class BlockBannerView(context: Context, fragmentManager: FragmentManager, group: ViewGroup) :
        BaseRvItemView(context, fragmentManager, group) {
    var loopBannerView: LoopBannerView? = null

    override fun attachLayoutId(): Int {
        return R.layout.itemview_loopbanner_block
    }

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        // Top and bottom each get 6dp, which is half of the 12dp side margin.
        val bannerMargin = DensityUtils.dp2px(context, 12f)
        outRect.left = bannerMargin
        outRect.right = bannerMargin
        outRect.bottom = bannerMargin / 2
        outRect.top = bannerMargin / 2
        return true
    }

    override fun initView(context: Context?, view: View?) {
        loopBannerView = findViewById(R.id.voice_single_loopbanner_block)
    }

    /**
     * The height is the ratio times the screen width. For example, on a 1080px-wide screen with no
     * ratio given, the 0.38 default gives 410.4, which toInt truncates to 410px.
     */
    override fun setView() {
        (data as? MixBlockEntity)?.let { mixData->
            val ratio =
                    mixData.list?.takeIf { it.isNotEmpty() }?.get(0)?.banner?.aspectRatio ?: 0.38f
            loopBannerView?.let { banner ->
                banner.layoutParams?.height = (ratio * ScreenUtils.getScreenWidth(context)).toInt()
                // updateData receives the full list, but only the first entry's aspect ratio is
                // used for sizing.
                banner.updateData(mixData.list)
            }
        }
    }
}

/*
 * Renders recycler-view item type 110, which shows a cover image and a message taken from the
 * config of the first entry in a MixBlockEntity. setView reads the views that initView looked up,
 * so it must run after initView; before that, the null-safe calls bind nothing.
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
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockEntity

@RvItem(id = 110, spanCount = 1)
class BlockAlertView(context: Context, fragmentManager: FragmentManager, group: ViewGroup) :
        BaseRvItemView(context, fragmentManager, group) {
    var scover: SimpleDraweeView? = null
    var tvMsg: TextView? = null

    /**
     * Sides get 60dp converted to pixels, and top and bottom get half of that value, so each
     * vertical gap is 30dp.
     */
    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        val bannerMargin = DensityUtils.dp2px(context, 60f)
        outRect.left = bannerMargin
        outRect.right = bannerMargin
        outRect.bottom = bannerMargin / 2
        outRect.top = bannerMargin / 2
        return true
    }

    override fun initView(context: Context?, view: View?) {
        scover = findViewById(R.id.sd_cover)
        tvMsg = findViewById(R.id.tv_title)
    }

    /**
     * Only the first list entry is used. If the data is another type, the list is null or empty,
     * or the config is null, binding is skipped and the views keep their previous content.
     */
    override fun setView() {
        (data as? MixBlockEntity)?.list?.takeIf { it.isNotEmpty() }?.get(0)?.config?.let { config ->
            ImageHelper.loadUrl(scover, config.img)
            // A null msg clears the text, so a recycled view does not show an old message.
            tvMsg?.text = config.msg ?: ""
        }
    }

    override fun attachLayoutId(): Int {
        return R.layout.itemview_alert_item
    }
}

/*
 * Binds a photo, a progress label and a progress bar from its layout in initView. getItemOffsets
 * adds even spacing around the item.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

/**
 * The span count of 1 registers this view under id 58.
 */
@RvItem(id = 58, spanCount = 1)
class BlockRecomandApplyView(
    context: Context,
    fragmentManager: FragmentManager,
    group: ViewGroup
) : BaseRvItemView(context, fragmentManager, group) {
    /**
     * These stay null until initView finds them by id.
     */
    var svPhoto: SimpleDraweeView? = null
    var tvProcess: TextView? = null
    var applyProgress: ProgressBar? = null

    override fun attachLayoutId(): Int {
        return R.layout.itemview_home_recommend_req
    }

    override fun setView() {

    }

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        // Left and right each get 12dp, and top and bottom each get half of it, so stacked items
        // are separated by 12dp in total. For example, 12dp at density 3 is 36px, giving 18px
        // above and 18px below.
        val offset = DensityUtils.dpToPx(context, 12f)
        outRect.top = offset / 2
        outRect.bottom = offset / 2
        outRect.left = offset
        outRect.right = offset
        return true
    }

    override fun initView(context: Context?, view: View?) {
        svPhoto = findViewById(R.id.sv_photo)
        tvProcess = findViewById(R.id.tv_process)
        applyProgress = findViewById(R.id.apply_progress)
    }
}

/*
 * Shows a single voice room as a grid cell by handing its data to an embedded VoiceRoomView.
 * initView finds that view and calls updateViewParam(false) on it once. setView then passes the
 * item's MixBlockData to updateView. Data of any other type leaves the room view as it was.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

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
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData

/**
 * The span count of 2 registers this view under id 104.
 */
@RvItem(id = 104, spanCount = 2)
class BlockSmallRoomView(
    context: Context,
    fragmentManager: FragmentManager,
    group: ViewGroup
) : BaseRvItemView(context, fragmentManager, group) {
    override fun attachLayoutId(): Int {
        return R.layout.itemview_voice_single_block
    }

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        val hOffset = DensityUtils.dpToPx(context, 12f)
        // Top and bottom each get half of 6dp. The left and right offsets are left to
        // setOutRectLeftRight, which receives the 12dp and 6dp pixel values together with the
        // parent.
        val vOffset = DensityUtils.dpToPx(context, 6f)
        outRect.top = vOffset / 2
        outRect.bottom = vOffset / 2
        setOutRectLeftRight(outRect, parent, hOffset, vOffset)
        return true
    }

    /**
     * This stays null until initView finds it, and the safe calls after that point skip it if the
     * lookup fails.
     */
    var voiceSingleSmall: VoiceRoomView? = null

    override fun initView(context: Context?, view: View?) {
        voiceSingleSmall = findViewById(R.id.voice_single_block)
        voiceSingleSmall?.updateViewParam(false)
        // An empty listener still makes the item view clickable
        view?.setOnClickListener {

        }
    }

    override fun setView() {
        (data as? MixBlockData)?.let { data ->
            voiceSingleSmall?.updateView(
                data,
            )
        }
    }
}

/*
 * Hosts the emoji panel: it builds a 7-column grid backed by EmojiAdapter, forwards emoji taps to
 * onOutput and the delete button to onDelete, and sizes the delete mask from the screen width.
 */
package com.zaldanex.allclass.lib_common.views.input.emoji

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_utils.DensityUtils

class EmojiFragment constructor(private val onOutput: (String) -> Unit = {}, private val onDelete: () -> Unit = {}) : BaseFragment() {

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_emoji
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = EmojiAdapter(onOutput)
        requireView().findViewById<RecyclerView>(R.id.emoji_list).apply {
            // Header and spacer rows span all 7 columns so each fills a full line, while every
            // emoji takes one cell.
            layoutManager = GridLayoutManager(this@EmojiFragment.context, 7).also { manager ->
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (adapter.getItemViewType(position)) {
                            EmojiData.TYPE_SPACER,
                            EmojiData.TYPE_HEADER -> 7
                            else -> 1
                        }
                    }
                }
            }
            // With no item animator, the grid shows no default RecyclerView change animations.
            itemAnimator = null
            this.adapter = adapter
        }
        requireView().findViewById<ImageView>(R.id.emoji_delete).setOnClickListener {
            onDelete()
        }
        // the mask covers two of the seven grid columns
        requireView().findViewById<View>(R.id.emoji_delete_mask).apply {
            // Integer division runs before the multiply: a screen width of 1080 gives 1080 / 7 =
            // 154, times 2 = 308, slightly under two sevenths.
            layoutParams.width = DensityUtils.screenWidth(this@EmojiFragment.context) / 7 * 2
        }.requestLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

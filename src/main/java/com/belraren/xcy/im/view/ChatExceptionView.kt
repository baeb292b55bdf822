/*
 * Shows one chat entry as a single line of text in a RecyclerView row registered under RvItem id
 * -106. getItemOffsets spaces the row, initView looks up the text view once, and setView fills it
 * from the bound data on each bind.
 */
package com.belraren.xcy.im.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_livechat.bean.ChatItem
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.belraren.xcy.R

@RvItem(id = -106, spanCount = 1)
class ChatExceptionView(
    context: Context,
    fragmentManager: FragmentManager,
    group: ViewGroup
) : BaseRvItemView(context, fragmentManager, group) {

    var tvContent: TextView? = null

    override fun getItemOffsets(parent: RecyclerView, outRect: Rect, position: Int): Boolean {
        // The 14dp margin goes on both sides and half of it above and below. For example, if 14dp
        // converts to 42 px, the rect becomes 42 left and right and 21 top and bottom.
        val margins = DensityUtils.dpToPx(context, 14f)
        outRect.left = margins
        outRect.right = margins
        outRect.top = margins / 2
        outRect.bottom = outRect.top
        return true
    }

    override fun initView(context: Context?, view: View?) {
        tvContent = findViewById(R.id.msg_content)
    }

    override fun setView() {
        // If the data is not a ChatItem, the text is left untouched, so a recycled row keeps
        // whatever text it showed before.
        val item = data as? ChatItem<*>
        if (item != null) {
            tvContent?.text = item.content
        }
    }

    override fun attachLayoutId(): Int = R.layout.itemview_exception
}

/*
 * A small non-focusable popup offering three chat actions: collect, mention a user and report.
 * Each option runs its callback and then dismisses the popup. `showAbove` measures the content so
 * the popup can be placed just above its anchor view.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

class ChatOptionPopup(
    context: Context,
    atUserBlock: () -> Unit,
    collectBlock: () -> Unit,
    reportBlock: () -> Unit,
) : PopupWindow() {
    private val optionView: View = View.inflate(
        context,
        R.layout.layout_chat_option,
        null
    )

    init {
        contentView = optionView
        width = DensityUtils.dp(104)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, but outside touches dismiss it, so taps elsewhere close the popup without
        // it taking focus.
        isFocusable = false
        isOutsideTouchable = true
        // 更新布局
        update()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        optionView.findViewById<TextView>(R.id.chat_option_collect).setOnClickListener {
            collectBlock()
            dismiss()
        }
        optionView.findViewById<TextView>(R.id.chat_option_at).setOnClickListener {
            atUserBlock()
            dismiss()
        }
        optionView.findViewById<TextView>(R.id.chat_option_report).setOnClickListener {
            reportBlock()
            dismiss()
        }
    }

    fun showAbove(ownerView: View) {
        val px = DensityUtils.dp(5)
        // Measuring with unspecified specs gives the content's natural height before it is shown,
        // which the offset below needs.
        optionView.measure(0, 0)
        val width = optionView.measuredWidth
        val height = optionView.measuredHeight
        // `showAsDropDown` anchors below the owner, so shifting up by popup height plus anchor
        // height plus 5dp puts the popup's bottom 5dp above the anchor's top; e.g. popup 100px,
        // anchor 40px, 5dp = 15px gives yoff -155.
        showAsDropDown(ownerView, 0, -height - ownerView.height - px)
    }

    override fun dismiss() {
        // Any exception thrown by the base `dismiss` is swallowed, since every option click calls
        // `dismiss`.
        runCatching { super.dismiss() }
    }
}

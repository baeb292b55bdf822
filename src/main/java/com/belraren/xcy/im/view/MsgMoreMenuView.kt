/*
 * Shows a small non-focusable popup below an anchor view, with a transparent background, that
 * closes on a touch outside. Picking an entry closes the menu and reports 0 or 1 through callback.
 * Every dismissal reports -1 first, so a pick arrives as -1 followed by its own code.
 */
package com.belraren.xcy.im.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.belraren.xcy.R

class MsgMoreMenuView(context: Context) : PopupWindow() {

    private val rootView: View
    var callback: ((Int) -> Unit)? = null
    init {
        rootView = View.inflate(context, R.layout.layout_msgmore_menu, null)
        contentView = rootView
        width = DensityUtils.dpToPx(110)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        isOutsideTouchable = true
        update()
        val dw = ColorDrawable(0x00000000)
        setBackgroundDrawable(dw)
        rootView.findViewById<RadioGroup>(R.id.more_group).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == View.NO_ID) return@setOnCheckedChangeListener
            dismiss()
            when (checkedId) {
                R.id.add_friend->{
                    callback?.invoke(0)
                }
                R.id.connection_list->{
                    callback?.invoke(1)
                }
            }

        }
    }

    override fun dismiss() {
        callback?.invoke(-1)
        // Any exception from the platform dismiss is swallowed, and -1 has already been reported
        // by then.
        runCatching {
          super.dismiss()
        }
    }

    fun show(parent: View) {
        // A menu shown again must offer both entries unchecked, or the last one picked cannot
        // be picked again.
        rootView.findViewById<RadioGroup>(R.id.more_group).clearCheck()
        // The menu is measured before it is shown, so that its width can be used for the offset.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Right-aligns the menu with a 10dp inset; at density 2, with a 360px anchor and a 200px
        // menu, x = 360 - 200 - 20 = 140 and the menu sits 20px below.
        showAsDropDown(parent, parent.width - rootView.measuredWidth - DensityUtils.dpToPx(10), DensityUtils.dpToPx(10))
    }
}

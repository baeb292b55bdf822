/*
 * Shows a fixed-width room menu popup with a share item and a close item. The close item reads
 * close-room for the creator and exit-room otherwise. bindListeners routes the two items to a
 * RoomMenuListener; clicks do not dismiss the popup here. The overridden dismiss swallows any
 * exception from PopupWindow.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

class RoomMenuPopup(context: Context, isCreator: Boolean) : PopupWindow() {

    private val contentView: View

    init {
        contentView = View.inflate(context, R.layout.layout_room_menu, null)
        contentView.findViewById<TextView>(R.id.room_close).apply {
            text = if (isCreator) {
                context.getString(R.string.menu_close_room)
            } else {
                context.getString(R.string.menu_exit_room)
            }
        }
        setContentView(contentView)
        // The width is fixed at 126dp, while the height follows the content.
        width = DensityUtils.dp(126)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = false
        this.isOutsideTouchable = true
        this.update()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Binding again replaces both click listeners with ones for the new menu.
     */
    fun bindListeners(menu: RoomMenuListener) {
        contentView.findViewById<TextView>(R.id.room_share).apply {
            setOnClickListener {
                menu.onShare()
            }
        }
        contentView.findViewById<TextView>(R.id.room_close).apply {
            setOnClickListener {
                menu.onCancel()
            }
        }
    }

    override fun dismiss() {
        runCatching {
            super.dismiss()
        }
    }

    fun showAtAnchor(view: View) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = contentView.measuredWidth
        // Example: measured width 300 and anchor width 90 give offsetX = -(300 + 45) = -345. The
        // popup then ends 45px left of the anchor's left edge and sits 5dp below the anchor's
        // bottom.
        val offsetX = -(width + view.width / 2)
        val offsetY = DensityUtils.dp(5)
        showAsDropDown(view, offsetX, offsetY)
    }
}

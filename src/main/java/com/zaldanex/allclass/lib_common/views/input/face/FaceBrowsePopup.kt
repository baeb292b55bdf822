/*
 * Shows a 120dp preview of one face image in a popup placed above an anchor view and centred on it
 * horizontally. showAtAnchor measures the content, works out the offsets and shifts the popup
 * sideways when it would cross a 16dp screen margin. When the popup is shifted, the pointer
 * triangle's margin is also changed so it stays over the anchor. The image URL is loaded once,
 * when the popup is built.
 */
package com.zaldanex.allclass.lib_common.views.input.face

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_utils.getScreenWidth
import kotlinx.android.synthetic.main.layout_input_face_browse.view.*

class FaceBrowsePopup(private val context: Context, imgUrl: String) : PopupWindow() {

    private val rootView: View = View.inflate(context, R.layout.layout_input_face_browse, null)

    init {
        contentView = rootView
        width = DensityUtils.dpToPx(120)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // The transparent background lets the layout draw its own shape.
        update()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        rootView.face_browse_icon.loadUrl(imgUrl)
    }

    // Returns the anchor's screen position with its visible size, or a zero-size rect at that
    // position if no part of it is visible.
    private fun getAnchorRect(anchor: View): Rect {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val screenRect = Rect()
        val isScreenVisible = anchor.getGlobalVisibleRect(screenRect)
        val anchorRect = Rect()
        anchorRect.left = location[0]
        anchorRect.top = location[1]
        if (isScreenVisible) {
            anchorRect.right = anchorRect.left + screenRect.width()
            anchorRect.bottom = anchorRect.top + screenRect.height()
        } else {
            anchorRect.right = location[0]
            anchorRect.bottom = location[1]
        }
        return anchorRect
    }

    fun showAtAnchor(anchor: View) {
        // The popup is not on screen yet, so the content is measured here to get its height before
        // the offsets are set.
        rootView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val myWidth = width
        val myHeight = rootView.measuredHeight
        // For example, a 360px popup over a 120px anchor gives hOffset 120, so xOff -120 centres
        // the popup.
        val hOffset = (myWidth - anchor.width) / 2

        var xOff = -hOffset
        // showAsDropDown places the popup below the anchor, so moving it up by the anchor height
        // plus its own height puts it above the anchor.
        val yOff = -(anchor.height + myHeight)
        val anchorRect = getAnchorRect(anchor)
        val hMargin = DensityUtils.dpToPx(16)
        val availableWidth = context.getScreenWidth() - DensityUtils.dpToPx(16)
        val triangleOffset = myWidth - anchorRect.width()

        // leftWidth and rightWidth are the popup's left and right screen edges when it is centred.
        val leftWidth = anchorRect.left - hOffset
        val rightWidth = anchorRect.right + hOffset

        // Keep the popup inside the screen margins and move the triangle to stay over the anchor
        if (leftWidth < hMargin) {
            // For example, with hMargin 48 and leftWidth 20, xOff becomes -hOffset + 28, which
            // moves the popup 28px to the right.
            xOff = -(hOffset + (leftWidth - hMargin))
            val triangleView = rootView.face_browse_triangle
            val param = triangleView.layoutParams
            if (param is ConstraintLayout.LayoutParams) {
                param.marginEnd = triangleOffset
            }
        } else if (rightWidth > availableWidth) {
            xOff = -(hOffset + (rightWidth - availableWidth))
            val triangleView = rootView.face_browse_triangle
            val param = triangleView.layoutParams
            if (param is ConstraintLayout.LayoutParams) {
                param.marginStart = triangleOffset
            }
        }
        showAsDropDown(anchor, xOff, yOff)
    }

    override fun dismiss() {
        // Exceptions thrown while dismissing are caught and discarded.
        runCatching {
            super.dismiss()
        }
    }
}

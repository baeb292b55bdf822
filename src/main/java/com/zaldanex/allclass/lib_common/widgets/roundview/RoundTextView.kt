/*
 * A TextView whose background a RoundViewDelegate builds from its XML attributes; each layout
 * rebuilds that background, and measuring can force a square.
 */
package com.zaldanex.allclass.lib_common.widgets.roundview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class RoundTextView : AppCompatTextView {
    val delegate: RoundViewDelegate

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        delegate = RoundViewDelegate(this, context, attrs)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isRadiusHalfHeight()) {

            // Half the height becomes rounded dp, because setCornerRadius converts back to px: 90
            // px at density 3 gives 15 dp, then 45 px.
            delegate.setCornerRadius((height / 2f / resources.displayMetrics.density + 0.5f).toInt())
        } else {
            delegate.updateBackground()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width and height come from the last layout, so the first pass measures normally.
        if (delegate.isWidthHeightEqual() && width > 0 && height > 0) {
            val maxModeSize = Math.max(width, height)
            val maxSize = MeasureSpec.makeMeasureSpec(maxModeSize,
                    MeasureSpec.EXACTLY)
            super.onMeasure(maxSize, maxSize)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}

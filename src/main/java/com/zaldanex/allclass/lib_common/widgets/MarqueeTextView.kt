package com.zaldanex.allclass.lib_common.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 自动滚动TextView
 */
class MarqueeTextView : AppCompatTextView {
    constructor(context: Context) : super(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Marquee ellipsizing scrolls only while the view counts as focused, which isFocused always
     * reports here. stopMarquee ends scrolling by clearing ellipsize.
     */
    // TextView's own startMarquee/stopMarquee are private on devices; the host's framework jar shows them.
    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun startMarquee() {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        focused = true
    }

    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun stopMarquee() {
        ellipsize = null
        focused = false
    }

    // Always report focus so the marquee keeps scrolling
    override fun isFocused(): Boolean {
        return true
    }

    var focused = false


}

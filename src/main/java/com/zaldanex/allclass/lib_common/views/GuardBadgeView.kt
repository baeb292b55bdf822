/*
 * Builds a horizontal badge from an inflated layout that holds an icon and a name label. The badge
 * is coloured through its GradientDrawable background. bindBadge looks up a GuardBadgeStyle for
 * the given type and uses it to set the background's gradient colours and the icon; the text is
 * set on the label. applyMiniLayout shrinks the icon and label in place once, tracked by
 * miniLayout, and nothing here restores the larger sizes.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.misc.DensityUtils

class GuardBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set once applyMiniLayout has run; it makes later calls return at once.
     */
    var miniLayout = false

    init {
        // The layout's children are added directly to this view, so the ids looked up later
        // resolve inside the badge.
        View.inflate(context, R.layout.layout_guard_badge, this)
        setBackgroundResource(R.drawable.bg_guard_badge_default)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun bindBadge(text: String, type: Int, alpha: Float = 1f) {
        val badgeStyle = GuardBadgeStyle.fromType(type)
        (background.mutate() as GradientDrawable).apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = badgeStyle.alphaGradientColor(alpha)
        }
        findViewById<ImageView>(R.id.guard_badge_icon).setImageResource(badgeStyle.iconId)
        findViewById<TextView>(R.id.guard_badge_name).text = text
    }

    /**
     * 统一缩小处理
     */
    fun applyMiniLayout() {
        if (miniLayout) return
        // The flag is set before any resizing, so a badge whose children lack LinearLayout params
        // is still marked mini even though nothing changed.
        miniLayout = true
        (findViewById<ImageView>(R.id.guard_badge_icon).layoutParams as? LayoutParams)?.let { params ->
            params.width = DensityUtils.dp(11)
            params.height = DensityUtils.dp(11)
            params.marginStart = DensityUtils.dp(4)
            findViewById<ImageView>(R.id.guard_badge_icon).layoutParams = params
        }
        (findViewById<TextView>(R.id.guard_badge_name).layoutParams as? LayoutParams)?.let { params ->
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = DensityUtils.dp(14)
            params.marginStart = DensityUtils.dp(2)
            findViewById<TextView>(R.id.guard_badge_name).setPadding(0, 0, DensityUtils.dp(5), 0)
            // The TextView textSize setter works in scaled pixels, so this is 8sp.
            findViewById<TextView>(R.id.guard_badge_name).textSize = 8f
            findViewById<TextView>(R.id.guard_badge_name).layoutParams = params
        }
    }
}

/*
 * Frame layout holding a text label and a loading image, configured from XML attributes for the
 * label text, colour, size and initial enabled state. startLoading makes the view unclickable,
 * shows the image and starts an animation; stopLoading reverses all three. Enabling or disabling
 * the view is mirrored to the label.
 */
package com.zaldanex.allclass.lib_common.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.misc.setVisible
import kotlinx.android.synthetic.main.view_loading_button.view.*

class LoadingButton : FrameLayout {

    // These values are applied only in the constructor; assigning them later does not update
    // btn_text.
    var text: String? = null
    var textColor: ColorStateList? = null
    var textSize = 0
    var enable = true

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        inflate(context, R.layout.view_loading_button, this)
        readAttributes(context, attrs)
        // Runs after inflate, because the overridden setEnabled touches btn_text.
        isEnabled = enable
        btn_text.text = text
        textColor?.let { btn_text.setTextColor(it) }
        // A size of 0 means the attribute was absent, so the layout's own size is kept; other
        // values are pixels.
        if (textSize != 0) btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Without attributes, the defaults stay in place, including enable = true.
        if (attrs == null) return
        context.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingButtonView
        )?.run {
            text = getString(R.styleable.LoadingButtonView_lb_text)
            textColor = getColorStateList(R.styleable.LoadingButtonView_lb_text_color)
            textSize = getDimensionPixelSize(R.styleable.LoadingButtonView_lb_text_size, 0)
            enable = getBoolean(R.styleable.LoadingButtonView_lb_enable, true)
            recycle()
        }
    }

    fun startLoading() {
        // Blocks clicks while loading without changing the enabled state.
        isClickable = false
        val iv = iv_loading
        if (iv != null) {
            iv.setVisible(true)
            // The animation is loaded afresh on each call.
            val anim = AnimationUtils.loadAnimation(iv.context, R.anim.anim_btn_loading)
            iv.startAnimation(anim)
        }
    }

    fun stopLoading() {
        isClickable = true
        val iv = iv_loading
        if (iv != null) {
            iv.setVisible(false)
            iv.clearAnimation()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps the label's enabled state matching the container.
        btn_text.isEnabled = enabled
    }
}

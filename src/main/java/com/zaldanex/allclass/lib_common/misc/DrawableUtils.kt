package com.zaldanex.allclass.lib_common.misc

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import androidx.annotation.ColorInt

/**
 * mutate() lets the color change without affecting other drawables that share the same constant
 * state; only GradientDrawable, ShapeDrawable and ColorDrawable are recolored, and any other type
 * is left as it is.
 */
fun Drawable.setDrawableColor(@ColorInt color: Int) {
    when (val mutateDrawable = this.mutate()) {
        is GradientDrawable -> mutateDrawable.setColor(color)
        is ShapeDrawable -> mutateDrawable.paint.color = color
        is ColorDrawable -> mutateDrawable.color = color
    }
}

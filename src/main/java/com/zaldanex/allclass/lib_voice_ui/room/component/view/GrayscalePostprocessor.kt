/*
 * A Fresco postprocessor that turns gift icons gray. The superclass copies the source image into
 * the destination. The source is then drawn again through a zero-saturation color matrix.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.facebook.imagepipeline.request.BasePostprocessor

class GrayscalePostprocessor : BasePostprocessor() {
    override fun process(destBitmap: Bitmap, sourceBitmap: Bitmap) {
        super.process(destBitmap, sourceBitmap)

        val canvas = Canvas(destBitmap)
        val colorMatrix = ColorMatrix().apply { setSaturation(0f) }
        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(colorMatrix)
            // SRC mode replaces the copied pixels instead of blending over them, so transparent
            // areas stay transparent.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        }
        canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
    }
}

/*
 * Spins a view three full turns about its vertical centre axis over 1.2 seconds, easing out. Each
 * frame a 3D camera rotation is written into the transformation matrix, its perspective is damped
 * by density, and the matrix is shifted so the turn pivots on the view centre.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.graphics.Camera
import android.graphics.Matrix
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation

class FlipAnimation(animView: View) : PlayCompleteAnimation(animView) {

    private val camera: Camera = Camera()
    private var startRotation: Int = 0
    private var endRotation: Int = 1080

    private val density: Float = animView.context.resources.displayMetrics.density

    /**
     * Read once from the view size at construction; a view not yet measured gives 0, putting the
     * pivot at its top-left corner.
     */
    private var pivotX: Float
    private var pivotY: Float

    init {
        duration = 1200
        pivotX = animView.width / 2f
        pivotY = animView.height / 2f
        interpolator = DecelerateInterpolator(0.8f)
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        // Linear in interpolated time: at 0.5 this gives 0 + 1080 × 0.5 = 540 degrees.
        val rotation = startRotation + (endRotation - startRotation) * interpolatedTime
        val matrix: Matrix = transformation.matrix
        camera.save()
        val zValue = 1.0f * interpolatedTime
        camera.translate(0.0f, 0f, zValue)
        camera.rotateY(rotation)
        camera.getMatrix(matrix)
        camera.restore()
        val values = FloatArray(9)
        matrix.getValues(values)

        // scale the perspective component by screen density
        values[6] /= density
        matrix.setValues(values)
        matrix.preTranslate(-pivotX, -pivotY)
        matrix.postTranslate(pivotX, pivotY)
    }

}

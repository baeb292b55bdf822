/*
 * Checks that the ScaleToFill scale type makes a texture view cover its whole container. The view
 * is added to a `RelativeLayout` with match-parent params, the scale type is applied with the
 * sizes given, then the container is measured and laid out at 1080x1920 so the view's edges can be
 * read.
 */
package com.zaldanex.allclass.lib_alpha_player

import android.view.TextureView
import android.view.View.MeasureSpec
import android.widget.RelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoScaleHelperTest {

    @Test
    fun scaleToFillStretchesTheVideoOverTheWholeContainer() {
        val context = RuntimeEnvironment.getApplication()
        val container = RelativeLayout(context)
        val textureView = TextureView(context)
        container.addView(
            textureView,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        )

        // Both size pairs have the same 9:16 ratio (720/1280 = 1080/1920 = 0.5625).
        VideoScaleHelper.applyScaleType(textureView, VideoScaleType.ScaleToFill, 1080, 1920, 720, 1280)
        // Measure and layout are both needed for left, top, right and bottom to hold real values
        // instead of zero.
        container.measure(
            MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, 1080, 1920)

        assertEquals(listOf(0, 0, 1080, 1920), listOf(textureView.left, textureView.top, textureView.right, textureView.bottom))
    }
}

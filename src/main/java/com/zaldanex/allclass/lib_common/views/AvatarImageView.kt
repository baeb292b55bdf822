/*
 * Shows an avatar image with a rank badge and rocks it endlessly side to side. setAvatar skips
 * work when the url and level are unchanged. Otherwise it loads the image, sets the rank and shows
 * the view, and it starts the shake only if the shake is not already running. reset hides the
 * view, stops the animation and clears the remembered values, so the next setAvatar reloads.
 * Detaching from the window calls reset.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.misc.setAvatarRank
import com.zaldanex.allclass.lib_common.misc.setVisible

class AvatarImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_avatar_image, this)
        // The rocking rotation turns about this point, 25dp right and 50dp down from the view's
        // top-left corner.
        pivotX = DensityUtils.dpToPx(25F)
        pivotY = DensityUtils.dpToPx(50F)
    }

    /**
     * findViewById runs on every access; the result is not cached.
     */
    val image: SimpleDraweeView
        get() = findViewById(R.id.avatar_image)
    private var imageUrl = ""
    private var rareLevel = -1
    /**
     * Prevents startAnimation from restarting the shake, which would jump it back to the start of
     * its cycle on every avatar change.
     */
    private var shakeStarted = false

    fun setAvatar(url: String, level: Int) {
        if (imageUrl == url && rareLevel == level) {
            return
        }

        imageUrl = url
        rareLevel = level

        ImageHelper.loadUrl(image, url)
        findViewById<ImageView>(R.id.avatar_rare).setAvatarRank(level)
        setVisible(true)

        if (shakeStarted) {
            return
        }
        startAnimation(shakeAnimation)
        shakeStarted = true
    }

    fun reset() {
        setVisible(false, true)
        clearAnimation()
        shakeStarted = false
        imageUrl = ""
        rareLevel = -1
    }

    /**
     * Built once on first use and reused by every later start.
     */
    private val shakeAnimation: Animation by lazy {
            object : Animation() {
                init {
                    duration = 900
                    interpolator = AccelerateDecelerateInterpolator()
                    // A repeatCount of -1 means repeat forever, and REVERSE swings back each time,
                    // so one sweep from -6° to 6° takes 900 ms.
                    repeatCount = -1
                    repeatMode = REVERSE
                }
                private val from = -6
                private val to = 6
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    // This sets the outer view's rotation property directly. Example: at
                    // interpolatedTime 0.5, the rotation is -6 + 12×0.5 = 0°.
                    rotation = from + (to-from)*interpolatedTime
                }
            }
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, the view stays hidden until setAvatar is called again.
        reset()
    }
}

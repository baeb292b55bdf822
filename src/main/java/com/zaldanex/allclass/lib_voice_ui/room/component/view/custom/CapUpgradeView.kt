/*
 * Plays an upgrade effect. It shows this view with the avatar hidden and loads an animated WebP
 * through a controller listener. When the WebP's final image is set, the avatar appears and scales
 * up from 0.1 to 1 over 300 ms. When the WebP animation stops, release() hides the whole view
 * again.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.custom

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.AnimationListener
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_baseimage.loadUrl
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import kotlinx.android.synthetic.main.layout_cap_upgrade.view.*

class CapUpgradeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

	// Sets the avatar's scaleX and scaleY directly instead of using the Transformation. It is
	// created once and reused on each play. Example: interpolatedTime 0.5 gives 0.1 + 0.9 × 0.5 =
	// 0.55.
	private val scaleAnimation by lazy {
		object : Animation() {

			private val startScale: Float = 0.1f
			private val endScale: Float = 1f

			init {
				duration = 300
				interpolator = AccelerateDecelerateInterpolator()
			}

			override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
				upgrade_user_avatar.scaleX = startScale + (endScale - startScale) * interpolatedTime
				upgrade_user_avatar.scaleY = startScale + (endScale - startScale) * interpolatedTime
			}
		}
	}

	init {
		inflate(context, R.layout.layout_cap_upgrade, this)
	}

	fun play(avatarUrl: String, webpUrl: String) {
		setVisible(true)
		// Kept hidden until the WebP's final image is set, so the avatar first appears at the
		// start of its scale-up.
		upgrade_user_avatar.setVisible(false)
		upgrade_user_avatar.loadUrl(avatarUrl)
		// The stop callback wrapped in this listener calls release(), so the view hides itself
		// once the WebP animation stops.
		val listener = object : ResizingImageListener(object : AnimationListener {
			override fun onAnimationStop(animatedDrawable2: AnimatedDrawable2) {
				release()
			}
		}) {
			override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
				super.onFinalImageSet(id, imageInfo, animatable)
				upgrade_user_avatar.setVisible(true)
				upgrade_user_avatar.startAnimation(scaleAnimation)
			}
		}
		listener.setLoopCount(1)
		upgrade_webp_anim.loadUrl(webpUrl, ImageOptions.Builder().setControllerListener(listener).build())
	}

	// Also callable from outside. It clears the avatar's scale animation before hiding the view,
	// but it does not touch the WebP.
	fun release() {
		upgrade_user_avatar.clearAnimation()
		setVisible(false)
	}
}

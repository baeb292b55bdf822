/*
 * Builds a full-screen lucky-draw stack of video, image and text child views and exposes them
 * through LuckDrawViews so outside code can fill them in. Each view is created lazily on first
 * access; the init block forces nine of them into the layout, while the three box views are
 * created only when a getter or subclass asks for them.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_alpha_player.AlphaVideoView
import com.zaldanex.allclass.lib_alpha_player.OpaqueVideoView

/**
 * Each setInitializer call replaces this view's click listener.
 * The views are held in private fields and handed out through the LuckDrawViews getters.
 */
open class OneLuckDrawView(context: Context) : FrameLayout(context), LuckDrawViews {

    private val opaqueTextureView: OpaqueVideoView by lazy { OpaqueVideoView(context) }

    private val alphaTextureView: AlphaVideoView by lazy { AlphaVideoView(context) }

    private val backgroundImageView: SimpleDraweeView by lazy { SimpleDraweeView(context) }
    private val groundGlassView: SimpleDraweeView by lazy { SimpleDraweeView(context) }

    private val drawImageView: SimpleDraweeView by lazy { SimpleDraweeView(context) }
    private val drawLevelView: SimpleDraweeView by lazy { SimpleDraweeView(context) }

    private val imageNameView: TextView by lazy { TextView(context) }
    private val imageDescView: TextView by lazy { TextView(context) }

    private val drawActionView: TextView by lazy { TextView(context) }

    /**
     * Not added here; it is created and placed only when getBoxGroup is first called, as a
     * subclass does.
     */
    private val boxGroupView: LuckDrawBoxGroup by lazy { LuckDrawBoxGroup(context) }

    private val boxCaptureView: SimpleDraweeView by lazy { SimpleDraweeView(context) }

    private val boxTextureView: AlphaVideoView by lazy { AlphaVideoView(context) }

    /**
     * Returns this FrameLayout's own context, the same one used to build every child view.
     */
    override fun getDrawContext(): Context = context

    override fun getOpaqueTexture(): OpaqueVideoView = opaqueTextureView

    override fun getAlphaTexture(): AlphaVideoView = alphaTextureView

    override fun getBackgroundImage(): SimpleDraweeView = backgroundImageView

    override fun getGroundGlass(): SimpleDraweeView = groundGlassView

    override fun getDrawImage(): SimpleDraweeView = drawImageView

    override fun getDrawLevel(): SimpleDraweeView = drawLevelView

    override fun getImageName(): TextView = imageNameView

    override fun getImageDesc(): TextView = imageDescView

    override fun getDrawAction(): TextView = drawActionView

    override fun getBoxGroup(): LuckDrawBoxGroup = boxGroupView

    override fun getBoxCapture(): SimpleDraweeView = boxCaptureView

    override fun getBoxTexture(): AlphaVideoView = boxTextureView

    /**
     * Add order sets drawing order: later children draw over earlier ones, so the background is
     * lowest and the action text is on top. Subclasses that insert by index rely on this sequence.
     */
    init {
        addView(backgroundImageView, LuckDrawLayout.createFullScreenParams())
        addView(groundGlassView, LuckDrawLayout.createFullScreenParams())
        addView(opaqueTextureView, LuckDrawLayout.createFullScreenParams())
        addView(alphaTextureView, LuckDrawLayout.createFullScreenParams())
        addView(drawLevelView, LuckDrawLayout.createBoxParams())
        addView(imageNameView, LuckDrawLayout.createBannerParams())
        addView(imageDescView, LuckDrawLayout.createTopCenterParams())
        addView(drawImageView, LuckDrawLayout.createAvatarParams())
        addView(drawActionView, LuckDrawLayout.createBottomParams())
    }

    /**
     * Appended last, so an attached view draws above every existing child.
     */
    override fun attachView(view: View) {
        addView(view)
    }

    /**
     * The initializer runs on each click rather than now and receives this view, so it can run
     * many times.
     */
    override fun setInitializer(initializer: (LuckDrawViews) -> Unit) {
        setOnClickListener {
            initializer(this)
        }
    }
}

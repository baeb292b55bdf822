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
 */
open class OneLuckDrawView(context: Context) : FrameLayout(context), LuckDrawBaseView {

    override val drawContext: Context by lazy { context }

    override val opaqueTexture: OpaqueVideoView by lazy { OpaqueVideoView(context) }

    override val alphaTexture: AlphaVideoView by lazy { AlphaVideoView(context) }

    override val background: SimpleDraweeView by lazy { SimpleDraweeView(context) }
    override val groundGlass: SimpleDraweeView by lazy { SimpleDraweeView(context) }

    override val drawImage: SimpleDraweeView by lazy { SimpleDraweeView(context) }
    override val drawLevel: SimpleDraweeView by lazy { SimpleDraweeView(context) }

    override val imageName: TextView by lazy { TextView(context) }
    override val imageDesc: TextView by lazy { TextView(context) }

    override val drawAction: TextView by lazy { TextView(context) }

    /**
     * boxGroup, boxCapture and boxTexture are not added in this class, so they are built only when
     * first read, as TenLuckDrawView does.
     */
    override val boxGroup: LuckDrawBoxGroup by lazy { LuckDrawBoxGroup(context) }

    override val boxCapture: SimpleDraweeView by lazy { SimpleDraweeView(context) }

    override val boxTexture: AlphaVideoView by lazy { AlphaVideoView(context) }

    /**
     * Child order is drawing order: background is drawn first and drawAction last, on top.
     * TenLuckDrawView inserts at fixed indices into this order, so adding or reordering views here
     * changes where its views land.
     */
    init {
        addView(background, LuckDrawLayout.createFullScreenParams())
        addView(groundGlass, LuckDrawLayout.createFullScreenParams())
        addView(opaqueTexture, LuckDrawLayout.createFullScreenParams())
        addView(alphaTexture, LuckDrawLayout.createFullScreenParams())
        addView(drawLevel, LuckDrawLayout.createBoxParams())
        addView(imageName, LuckDrawLayout.createBannerParams())
        addView(imageDesc, LuckDrawLayout.createTopCenterParams())
        addView(drawImage, LuckDrawLayout.createAvatarParams())
        addView(drawAction, LuckDrawLayout.createBottomParams())
    }

    override fun attachView(view: View) {
        removeView(view)
    }

    override fun setInitializer(initializer: (LuckDrawBaseView) -> Unit) {
        setOnClickListener {
            // The initializer runs again on every click, not just once.
            initializer(this)
        }
    }
}

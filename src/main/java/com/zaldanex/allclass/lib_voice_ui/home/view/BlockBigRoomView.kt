/*
 * Item type 109 shows a single large voice room. setView passes the MixBlockData to VoiceRoomView,
 * clamps the config ratio to at least 0.10 and writes it into the room view's ConstraintLayout
 * dimension ratio, then refreshes the speaker icon from HomeVoiceManager's state. The speaker icon
 * toggles that state when tapped. showWave plays the wave drawable once over the avatar and hides
 * the view when the animation stops.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_baseimage.fresco.ResizingImageListener
import com.zaldanex.allclass.lib_baseimage.fresco.AnimationListener
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceManager
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import kotlin.ranges.coerceAtLeast

@RvItem(id = 109, spanCount = 1)
class BlockBigRoomView(context: Context, fragmentManager: FragmentManager, group: ViewGroup) :
    BaseRvItemView(context, fragmentManager, group) {
    var voiceSingle: VoiceRoomView? = null
    var avatar_voice_wave: SimpleDraweeView? = null
    var bigVoiceImage: ImageView? = null

    override fun attachLayoutId(): Int {
        return R.layout.itemview_voice_big_block
    }

    override fun initView(context: Context?, view: View?) {
        voiceSingle = findViewById(R.id.voice_single_block)
        avatar_voice_wave = findViewById(R.id.avatar_voice_wave)
        // Shown unconditionally when the views are looked up; nothing in this class hides it
        // again.
        findViewById<View>(R.id.bigRoomAnchorHead)?.setVisible(true)
        bigVoiceImage = findViewById(R.id.sv_right_top_voice)
        bigVoiceImage.setVisible(true)
        bigVoiceImage?.setOnClickListener {
            // The click only flips the manager's state and does not change the icon.
            // updateVoiceStatusView has to run afterwards for the icon to match the new state.
            HomeVoiceManager.toggleVoiceOpenStatus()
        }
    }

    override fun setView() {
        getOriginalData()?.let {
            voiceSingle?.updateView(it, true)
            val config = it.config
            if (config != null) {
                // The clamped value is written back into the config object itself. For example,
                // 0.05 becomes 0.10 while 1.5 stays 1.5, and later readers of this config see the
                // clamped value.
                config.ratio = 0.10f.coerceAtLeast(config.ratio)
                val params = voiceSingle?.layoutParams
                if (params is ConstraintLayout.LayoutParams) {
                    // With "W," ConstraintLayout computes the width from the height, so a ratio of
                    // 2.0 on a 100px-tall view gives 200px of width. Params of any other type
                    // leave the ratio unapplied.
                    params.dimensionRatio = "W,${config.ratio}:1"
                }
            }
        }

        // Runs even when the data is missing or of another type, so the icon always reflects the
        // current voice state.
        updateVoiceStatusView()
    }

    fun showWave() {
        // loopCount(1) stops the animation after one pass, and the onAnimationStop callback then
        // hides the wave view again.
        avatar_voice_wave.setVisible(true)
        // Play the wave animation once, then hide the view
        ImageHelper.loadResource(avatar_voice_wave, R.drawable.ic_voice_wave,
                ImageOptions.Builder().autoPlay(true).loopCount(1)
                        .listener(ResizingImageListener(object : AnimationListener {
                            override fun onAnimationStop(animatedDrawable2: AnimatedDrawable2) {
                                avatar_voice_wave?.setVisible(false, true)
                            }
                        })).build()
        )
    }

    fun updateVoiceStatusView() {
        if (HomeVoiceManager.isVoiceOpen()) {
            bigVoiceImage?.setImageResource(R.drawable.ic_home_voice_close)
        } else {
            bigVoiceImage?.setImageResource(R.drawable.ic_home_voice_open)
        }
    }

    /**
     * Returns null when the bound data is not MixBlockData, which makes setView skip the room
     * binding.
     */
    fun getOriginalData(): MixBlockData? {
        return getData() as? MixBlockData
    }

    /**
     * Top and bottom each get half of 6dp. The 12dp side value and the 6dp value are handed to
     * setOutRectLeftRight to set left and right.
     */
    override fun getItemOffsets(recyclerView: RecyclerView, outRect: Rect, position: Int): Boolean {
        val leftRight = DensityUtils.dp2px(context, 12f)
        val topBottom = DensityUtils.dp2px(context, 6f)
        outRect.bottom = topBottom / 2
        outRect.top = topBottom / 2
        setOutRectLeftRight(outRect, recyclerView, leftRight, topBottom)
        return true
    }

}

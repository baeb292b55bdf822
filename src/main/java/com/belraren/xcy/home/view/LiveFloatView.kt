/*
 * Shows a floating panel of followed users' avatars that, while visible and holding two or more
 * entries, swaps the avatar every five seconds with a circular reveal. setDataSource replaces the
 * list and then either hides the whole view or calls updateViews, which toggles the empty and
 * filled child views, loads the current avatar, sets the count text and starts the timer. The
 * timer is one Runnable, created lazily and posted on the view's handler. Visibility changes
 * restart it and detaching removes it. Each final image Fresco sets through the rotation's
 * controllers starts the reveal via imageListener.
 */
package com.belraren.xcy.home.view

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.UserItemInfoBean

/**
 * Inflates its layout into itself and binds the child views once at construction; every child
 * reference is nullable and used through safe calls.
 */
class LiveFloatView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int=0
) : RelativeLayout(context, attrs, defStyleAttr)  {
    var switchHeadImageRunnable: Runnable? = null
    var float_follow_live_headimg: SimpleDraweeView? = null
    var float_follow_live_no_img: View? =null
    var float_follow_live_haslive: View? =null
    var float_follow_live_nolive: View? =null
    var float_follow_live_info: TextView? = null
    /**
     * Filled in place by setDataSource; the rotation reads it by index modulo its size.
     */
    var headList: ArrayList<UserItemInfoBean> = ArrayList<UserItemInfoBean>()
    var float_follow_live_count: View? =null
    private var headIndex = 0//头像的index，用于轮播播放时使用
    init {
        inflate(context, R.layout.live_float_layout, this)

        float_follow_live_headimg = findViewById<View>(R.id.float_follow_live_headimg) as SimpleDraweeView?
        float_follow_live_no_img = findViewById<View>(R.id.float_follow_live_no_img)
        float_follow_live_haslive = findViewById<View>(R.id.float_follow_live_haslive)
        float_follow_live_nolive = findViewById<View>(R.id.float_follow_live_nolive)
        float_follow_live_info = findViewById<View>(R.id.float_follow_live_info) as TextView?
        float_follow_live_count = findViewById<View>(R.id.float_follow_live_count)
        // Tapping the detail child routes through RouteActionListener with the construction
        // context.
        findViewById<View>(R.id.lc_detail).setOnClickListener(RouteActionListener(context))
        // At construction the list is still empty, so this only shows the empty-state views and
        // clears the avatar.
        updateViews()
    }


    private val imageListener: ControllerListener<ImageInfo> =
        object : BaseControllerListener<ImageInfo>() {
            // Runs once Fresco delivers a controller's final image, so each avatar swap ends with
            // the reveal.
            override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startRevealAnimation()
                }
            }
        }

    /**
     * Does nothing for an empty list; the Runnable is built once and reused, and any pending post
     * is removed before posting so at most one tick is queued.
     */
    private fun scheduleHeadSwitch() {
        if (headList.isNotEmpty()) {
            if (switchHeadImageRunnable==null) {
                switchHeadImageRunnable = object: Runnable {
                    override fun run() {
                        // A single head has nothing to rotate; returning without reposting ends
                        // the cycle until scheduleHeadSwitch runs again.
                        if (headList.size<2) {
                            return
                        }
                        // headIndex is never reset, and the modulo picks the entry; e.g. with 3
                        // heads and headIndex at 4 the tick shows entry 5 % 3 = 2.
                        headIndex++
                        val index = headIndex % headList.size
                        val userBean = headList.get(index)
                        val userHead: String = userBean?.headimg?:""

                        float_follow_live_headimg?.controller = null
                        // The new controller carries imageListener, so the reveal starts when this
                        // image arrives.
                        val controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(imageListener)
                            .setUri(userHead)
                            .build()
                        float_follow_live_headimg?.controller = controller

                        // Reposts itself five seconds out, which keeps the rotation going tick
                        // after tick.
                        handler?.removeCallbacks(switchHeadImageRunnable)
                        handler.postDelayed(switchHeadImageRunnable, 5000)
                    }

                }
            }

            // Restarts the delay from now, so repeated calls from visibility changes or new data
            // push the next swap a full 5000 ms out instead of stacking posts.
            handler?.removeCallbacks(switchHeadImageRunnable)
            handler?.postDelayed(switchHeadImageRunnable, 5000)
        }
    }

    private fun startRevealAnimation() {
        var view = float_follow_live_headimg ?: return;
        // The reveal is only created on an attached view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.isAttachedToWindow) {
            view.setVisible(false,true)
            // Grows from the centre up to the longer side; e.g. a 100 by 80 view reveals from (50,
            // 40) to radius 100, enough to reach the corners.
            val anim: Animator = ViewAnimationUtils.createCircularReveal(view,
                view.width/2, view.height/2,
                0f,view.width.coerceAtLeast(view.height).toFloat())
            anim.duration = 800
            anim.addListener(object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The avatar hidden just before is shown again as the reveal begins.
                    float_follow_live_headimg?.setVisible(true,false)
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.start()
        }
    }


    /**
     * Refreshes every child view from headList; the four toggles switch between the
     * avatar-and-live state and the empty state.
     */
    private fun updateViews() {
        float_follow_live_no_img?.setVisible(!hasHeads())
        float_follow_live_headimg?.setVisible(hasHeads())
        float_follow_live_haslive?.setVisible(hasHeads())
        float_follow_live_nolive?.setVisible(!hasHeads())
        float_follow_live_headimg?.let { headImg ->
            if (hasHeads()) {
                // headIndex survives data changes, so a new list resumes at headIndex modulo its
                // new size.
                val userBean = headList.get(headIndex % headList.size)
                val userHead = userBean?.headimg?:""
                ImageHelper.loadUrlDefaultSize(headImg, userHead)
                float_follow_live_info?.let {
                    it.text =
                        String.format(headImg.context.getString(R.string.sns_live_anchor_notify_number_follow_anchors),
                            headList.size.toString())
                }
                // Starts the five-second rotation.
                scheduleHeadSwitch()
            } else {
                headImg.setImageURI("")
            }

        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the pending switch so the Runnable does not stay queued after detachment.
        updateHeadSwitching(false)
    }

    /**
     * Called for changes on this view or an ancestor; VISIBLE resumes the rotation and any other
     * value cancels it.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val isHeadScrolling = visibility == View.VISIBLE
        updateHeadSwitching(isHeadScrolling)
    }
    fun setDataSource(data: List<UserItemInfoBean>) {
        headList.clear()
        headList.addAll(data)
        // Empty data hides the whole view and leaves the child views as they were, since
        // updateViews only runs for non-empty data.
        if (headList.isEmpty()) {
            setVisible(false)
        } else {
            setVisible(true)
            updateViews()
        }
    }

    fun hasHeads() : Boolean{
        return headList.isNotEmpty();
    }

    /**
     * Drops the pending switch but keeps the Runnable for reuse.
     */
    fun cancelHeadSwitch() {
        handler?.removeCallbacks(switchHeadImageRunnable)
    }
    private fun updateHeadSwitching(isScrolling: Boolean) {

        if (isScrolling) {
            scheduleHeadSwitch()
        } else {
            handler?.removeCallbacks(switchHeadImageRunnable)
        }
    }

}

/*
 * Pages full-screen zoomable images in a ViewPager and lets the user drag an unzoomed image
 * vertically to close the hosting Activity. Each page inflates a layout, loads its URL through
 * ImageHelper and gets one shared touch listener. That listener feeds a GestureDetector, which
 * reports taps and long presses through OnImageTapListener. It also tracks the drag in the startY,
 * isDragging and isDismissed fields common to all pages. The image fades with drag distance;
 * releasing below half opacity finishes the Activity, and otherwise the image springs back.
 */
package com.zaldanex.allclass.lib_common.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_baseimage.fresco.zoomable.ZoomableDraweeView
import com.zaldanex.allclass.lib_common.R
import kotlin.math.abs

/**
 * 查看大图imagepager
 */
class ImagePagerAdapter(private val context: Context, private val imageUrls: ArrayList<String>) : PagerAdapter() {

    companion object{
        /**
         * Alpha below which a released drag closes the screen.
         */
        private const val DISMISS_THRESHOLD = 0.5f
    }

    interface OnImageTapListener{
        fun onClick()
        fun onLongPress2()
    }

    /**
     * Raw Y of the ACTION_DOWN that began the drag, shared by all pages.
     */
    private var startY = 0f
    private var isDragging = false
    /**
     * Set when multi-touch or zoom interrupts, and it blocks starting or continuing a drag until
     * springBack clears it.
     */
    private var isDismissed = false
    private var listener: OnImageTapListener? = null

    /**
     * The view springs back and the flags reset. A release that doesn't close the page and a
     * cancel are the only places isDismissed is cleared.
     */
    private fun springBack(view: View) {
        view.animate()
            .translationX(0f)
            .translationY(0f)
            .setDuration(100)
            .start()
        view.alpha = 1.0f
        isDragging = false
        isDismissed = false
    }

    /**
     * gestureDetector is declared below but only read when a touch arrives, after construction.
     * Each event is also passed to the view's own handler, so zooming and panning keep working.
     */
    private val touchListener = object :View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(motionEvent)
            view.onTouchEvent(motionEvent)
            // Drag handling runs only for one finger at a scale of at most 1.1. Any other case
            // marks the drag dismissed and returns false.
            if (motionEvent.pointerCount<  2 && (view as ZoomableDraweeView).zoomableController.scaleFactor <= 1.1F) {
                val screenWidth = context.resources.displayMetrics.widthPixels
                val deltaY = if (isDragging && !isDismissed) (motionEvent.rawY - startY) else 0f
                // 下拉时随位移逐渐变透明
                if (isDragging && !isDismissed) {
                    // Alpha falls linearly to 0 after half a screen width of vertical travel. For
                    // example, with width 1080 and deltaY 270 it is (540 − 270) / 540 = 0.5.
                    view.alpha = (screenWidth / 2f - abs(deltaY)) / (screenWidth / 2f)
                }
                // Actions other than these four, such as extra pointers going down or up, return
                // false.
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isDismissed) {
                            isDragging = true
                            startY = motionEvent.rawY
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (isDragging && !isDismissed) {
                            view.animate()
                                .translationY(deltaY)
                                .setDuration(0)
                                .start()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isDragging) {
                            view.performClick()
                            // Only a release with alpha under 0.5 finishes the screen, e.g. more
                            // than 270 px of travel on a 1080 px wide screen. The context must be
                            // an Activity for the cast.
                            if (view.getAlpha() < DISMISS_THRESHOLD && !isDismissed) {
                                (context as Activity).finish()
                            } else {
                                springBack(view)
                            }
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> springBack(view)
                    else -> return false
                }
            } else {
                isDismissed = true
                return false
            }
            return true
        }
    }

    /**
     * Receives every event from touchListener; a single tap is confirmed only once no second tap
     * follows.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            listener?.onLongPress2()
            super.onLongPress(e)
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            // 单击事件
            listener?.onClick()
            return super.onSingleTapConfirmed(e)
        }
    })


    //集合长度
    override fun getCount(): Int {
        return imageUrls.size
    }
    //判断是否由对象生成界面
    override fun isViewFromObject(view: View, any: Any): Boolean {
        // Each page's key is its own view, the one returned from instantiateItem.
        return view == any
    }

    //初始化一个界面
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.details_imageshow_item, container, false)
        bindImage(view, position)
        container.addView(view)
        return view
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun bindImage(view: View, position: Int) {
        val fullImage = view.findViewById<ZoomableDraweeView>(R.id.full_image)
        fullImage.setIsLongpressEnabled(true)
        // Every page gets the same listener and therefore the same drag state.
        fullImage.setOnTouchListener(touchListener)
        ImageHelper.loadUrl(fullImage, imageUrls[position])
    }

    //销毁一个界面
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so the new URL from setImageUrl shows.
        return POSITION_NONE
    }

    /**
     * imageUrls is the list object passed to the constructor, so clearing it here also empties the
     * caller's list.
     */
    fun setImageUrl(imageUrl: String) {
        this.imageUrls.clear()
        this.imageUrls.add(imageUrl)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnImageTapListener) {
        this.listener = listener
    }

}

/*
 * Supplies one zoomable image page per URL to a ViewPager and lets the user drag an unzoomed image
 * vertically to close the hosting Activity. instantiateItem inflates a page, and bindImage
 * attaches the single shared touchListener and starts loading the URL. The page view itself is the
 * key that isViewFromObject and destroyItem use. Each touch goes first to gestureDetector, which
 * reports long presses and confirmed single taps to the OnPhotoTapListener, and then to the view's
 * own handler for zooming. All pages share the drag state in startY, isDragging and isScaled.
 */
package com.belraren.xcy.usercenter.view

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
import com.belraren.xcy.R


class ImagePagerAdapter(private val context: Context, private val imageUrls: List<String>) : PagerAdapter() {
    private var listener: OnPhotoTapListener? = null
    /**
     * Raw screen Y of the ACTION_DOWN that began the current drag; deltaY is measured from it.
     */
    private var startY: Float = 0.toFloat()
    private var isDragging: Boolean = false
    /**
     * Set once a second pointer or a zoom above 1.1 is seen. While set, it blocks both dragging
     * and closing, and only springBack clears it.
     */
    private var isScaled: Boolean = false

    // The view springs back and the drag state resets, on a release that doesn't close the page
    // and on a cancel.
    private fun springBack(v: View) {
        v.animate()
            .translationX(0f)
            .translationY(0f)
            .setDuration(100)
            .start()
        v.alpha = 1f
        isDragging = false
        isScaled = false
    }

    private val touchListener = object:View.OnTouchListener{
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // The gesture detector and the view's own handler see every event, whatever this
            // method later returns.
            gestureDetector.onTouchEvent(event)
            v.onTouchEvent(event)
            if (event.pointerCount < 2) {
                if (!((v as ZoomableDraweeView).zoomableController!!.getScaleFactor() > 1.1f)) {
                    // Alpha falls linearly from 1 with no drag to 0 at a drag of half the display
                    // width. With widthPixels 1080 the span is 540, so a 300 px drag gives (540 -
                    // 300) / 540 ≈ 0.44, which is below dismissThreshold.
                    val screenHeight = context.getResources().getDisplayMetrics().widthPixels / 2.0f
                    var deltaY = 0.0f

                    if (isDragging && !isScaled) {
                        deltaY = event.rawY - startY
                        v.alpha = (screenHeight - Math.abs(deltaY)) / screenHeight
                    }
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (!isScaled) {
                                isDragging = true
                                startY = event.rawY
                            }
                            return true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (isDragging && !isScaled) {
                                // A duration of 0 makes the view follow the finger with no lag.
                                v.animate()
                                    .translationY(deltaY)
                                    .setDuration(0)
                                    .start()
                            }
                            return true
                        }

                        MotionEvent.ACTION_UP -> {
                            if (isDragging) {
                                v.performClick()
                                // Only a drag that has faded the view below the threshold closes
                                // the page; any other release returns it to rest. context is cast
                                // to Activity here, so the adapter must be built with one.
                                if (v.alpha < dismissThreshold && !isScaled) {
                                    (context as Activity).finish()
                                } else {
                                    springBack(v)
                                }
                            }
                            return true
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            springBack(v)
                            return true
                        }

                    }

                } else {
                    isScaled = true
                }

            } else {
                // Two or more pointers mean a pinch, so dragging stays off until springBack runs.
                isScaled = true
            }
            // Reached for zoomed or multi-touch events and for actions other than the four handled
            // above.
            return false
        }

    }

    /**
     * Declared after touchListener, but it is read only inside onTouch, which runs after
     * construction, so it is set by then.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {

            listener?.onLongPress3()
            super.onLongPress(e)
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            // Confirmed means no second tap followed, so a double tap reports no click.
            listener?.onClick()
            return super.onSingleTapConfirmed(e)
        }
    })

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated unattached and then added by hand, so the same view can be returned as the page
        // key.
        val view = LayoutInflater.from(context).inflate(R.layout.details_imageshow_item, container, false)
        bindImage(view, position)
        container.addView(view)
        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindImage(view: View, position: Int) {
        // 1. 获取ZoomableDraweeView
        val fullImage = view.findViewById<ZoomableDraweeView>(R.id.full_image)
        fullImage.setIsLongpressEnabled(true)
        // Every page gets this same listener and therefore the same drag fields.
        fullImage.setOnTouchListener(touchListener)
        ImageHelper.loadUrl(fullImage, imageUrls[position])

    }

    fun setListener(listener: OnPhotoTapListener) {
        this.listener = listener
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * 点击事件
     */
    interface OnPhotoTapListener {
        /**
         * Called on a long press over any page; onClick is called on a confirmed single tap.
         */
        fun onLongPress3()
        fun onClick()
    }

    companion object {

        /**
         * Releasing a drag closes the Activity when alpha is below this value. 0.5 means a drag
         * longer than a quarter of the display width.
         */
        private const val dismissThreshold = 0.5f
    }

}

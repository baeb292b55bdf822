/*
 * A looping, auto-playing banner pager with a custom row of dot indicators that follows the page
 * shown. updateData passes the list to the pager's adapter. It then reuses or creates one dot per
 * item, hides any extra dots and highlights the first. A page-change listener turns each selected
 * pager position into an item index and moves the highlight. That listener and updateData share
 * preSelIndex, playCount and mIndicators. clean empties the adapter, pauses autoplay and drops
 * every dot, so updateData must run again before any dots show.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.zaldanex.allclass.lib_common.misc.visible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.jude.rollviewpager.RollPagerView

class LoopBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Item count from the last non-empty update; it decides whether the dot row shows, and clean
     * sets it back to 0.
     */
    private var bannerCounts = 0
    /**
     * Index of the highlighted dot, or -1 for none; selIndicatorItem ignores -1, so the first
     * highlight only selects and clears nothing.
     */
    private var preSelIndex = -1
    /**
     * Counts how many times item 0 has been selected since the last multi-item updateData; at 10
     * the listener stops moving the dots, though this code does not stop the pager.
     */
    private var playCount = 0

    /**
     * Lazy, so findViewById runs on first use, which is in init after the layout is inflated.
     */
    private val bannerAdapter by lazy {
        LoopBannerAdapter(findViewById(R.id.LoopBannerPager))
    }

    /**
     * Dot views reused across updates; the list index equals the item index.
     */
    private val mIndicators = arrayListOf<ImageView>()
    private var mSelectedDrawable: LayerDrawable? = null
    private var mUnselectedDrawable: LayerDrawable? = null

    init {
        inflate(context, R.layout.layout_loop_banner, this)
        // Both states are 6dp ovals inside a LayerDrawable with 2dp left and right insets, which
        // spaces neighbouring dots; every dot in a state shares one drawable instance.
        val selectedDrawable = GradientDrawable()
        val unSelectedDrawable = GradientDrawable()
        selectedDrawable.shape = GradientDrawable.OVAL
        unSelectedDrawable.shape = GradientDrawable.OVAL
        selectedDrawable.setColor(ContextCompat.getColor(context, R.color.cl_7C86E4))
        unSelectedDrawable.setColor(Color.argb(0x99, 0xDC, 0xDC, 0xDC))
        val indicatorWidth = resources.getDimension(R.dimen.dp_6)
        val indicatorHeight = resources.getDimension(R.dimen.dp_6)
        setDefaultIndicatorSize(selectedDrawable, indicatorWidth, indicatorHeight)
        setDefaultIndicatorSize(unSelectedDrawable, indicatorWidth, indicatorHeight)
        mSelectedDrawable = LayerDrawable(arrayOf<Drawable>(selectedDrawable))
        mUnselectedDrawable = LayerDrawable(arrayOf<Drawable>(unSelectedDrawable))
        val indicatorMargin = resources.getDimension(R.dimen.dp_2)
        setDefaultPadding(mSelectedDrawable, indicatorMargin, indicatorMargin)
        setDefaultPadding(mUnselectedDrawable, indicatorMargin, indicatorMargin)


        findViewById<RollPagerView>(R.id.LoopBannerPager).apply {
            // Autoplay every 5000 ms. No hint view is given, so LoopBannerDots is the only
            // indicator.
            setPlayDelay(5000)
            setHintView(null)
            setAdapter(bannerAdapter)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // The pager position can exceed the real count, and modulo maps it back to an
                // item. Example: realCount 3, position 7 gives 7 % 3 = 1, the second dot. The
                // check comes before the increment, so the selection that raises playCount from 9
                // to 10 still updates; later selections leave the dots unchanged.
                override fun onPageSelected(position: Int) {
                    val pagerCount = bannerAdapter.realCount
                    if (pagerCount > 1) { //多于1条时才更新指示器
                        if (playCount < 10) { //最多一轮播10次
                            val newIndex = position % pagerCount

                            if (newIndex == 0) {
                                playCount++
                            }
                            updateIndicator(newIndex)
                        }
                    }
                }
            })
            setOnItemClickListener(LoopBannerItemClickListener)
        }
    }


    /**
     * Indexes outside the dot list, including -1, do nothing.
     */
    private fun selIndicatorItem(pos: Int, sel: Boolean) {
        if (pos >= 0 && pos < mIndicators.size) {
            mIndicators[pos].setImageDrawable(if (sel) mSelectedDrawable else mUnselectedDrawable)
        }
    }

    /**
     * Sets the intrinsic pixel size; the fractional part of the dimension is dropped.
     */
    private fun setDefaultIndicatorSize(drawable: GradientDrawable, width: Float, height: Float) {
        drawable.setSize(width.toInt(), height.toInt())
    }

    /**
     * Insets only the left and right of layer 0; a null drawable is skipped.
     */
    private fun setDefaultPadding(drawable: LayerDrawable?, left: Float, right: Float) {
        drawable?.setLayerInset(0, left.toInt(), 0, right.toInt(), 0)
    }

    /**
     * Selects the new dot before clearing the old one; if the position matches the current one,
     * nothing happens.
     */
    private fun updateIndicator(pos: Int) {
        if (pos != preSelIndex) {
            selIndicatorItem(pos, true)
            selIndicatorItem(preSelIndex, false)
            preSelIndex = pos
        }
    }

    /**
     * Does not reset preSelIndex or playCount; updateData resets both when it gets more than one
     * item.
     */
    fun clean() {
        bannerAdapter.clean()
        findViewById<RollPagerView>(R.id.LoopBannerPager).pause()
        findViewById<LinearLayout>(R.id.LoopBannerDots).removeAllViews()
        mIndicators.clear()
        bannerCounts = 0
    }

    /**
     * A null or empty list only changes visibility and leaves the adapter and dots as they were. A
     * single item updates the adapter and hides the dot row, but skips resume, the dot rebuild and
     * the playCount reset.
     */
    fun updateData(bannerInfos: List<MixBlockData>?) {
        visible(bannerInfos?.isNotEmpty() == true)
        bannerInfos?.takeIf { it.isNotEmpty() }?.let {
            bannerCounts = it.count()
            bannerAdapter.updateData(bannerInfos)
            findViewById<LinearLayout>(R.id.LoopBannerDots).visible(bannerCounts > 1)
            if (bannerCounts > 1) {
                playCount = 0
                findViewById<RollPagerView>(R.id.LoopBannerPager).resume()
                // Reuses the dot at each index and creates the missing ones, then resets every dot
                // to unselected. Example: 5 existing dots and 3 items reuse dots 0-2 and hide 3-4;
                // 7 items create two new dots.
                bannerInfos.forEachIndexed { index, mixBlockData ->
                    var dotView: ImageView? = null
                    if (mIndicators.size > 0 && index < mIndicators.size) {
                        dotView = mIndicators[index]
                    } else {
                        dotView = ImageView(context)
                        dotView.setImageDrawable(mUnselectedDrawable)
                        findViewById<LinearLayout>(R.id.LoopBannerDots).addView(dotView)
                        mIndicators.add(dotView)
                    }
                    dotView?.apply {
                        visible(true)
                        setImageDrawable(mUnselectedDrawable)
                    }
                }

                if (bannerCounts < mIndicators.size) {
                    for (i in bannerCounts until mIndicators.size) {
                        mIndicators[i]?.visible(false)
                    }
                }
                // Every dot was just reset, so -1 here makes updateIndicator(0) highlight dot 0
                // even if it was selected before.
                preSelIndex = -1
                findViewById<RollPagerView>(R.id.LoopBannerPager)?.apply {
                    if (viewPager != null) {
                        updateIndicator(0)
                    }
                }
            }
        }
    }

}

/*
 * Shows a rotating banner of room items with a row of dot indicators beneath it. updateData passes
 * the list to the pager adapter, builds or reuses one dot per item and resumes auto-play when
 * there are at least two items. The page-change listener then maps each selected pager position
 * onto an item index and moves the highlight through updateIndicator. clean pauses playback and
 * removes all dots, and every dot view shares the same two indicator drawables.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomBannerItem
import com.jude.rollviewpager.RollPagerView
import kotlinx.android.synthetic.main.layout_room_banner.view.*

class RoomBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Created on first use, which happens in init after the layout has been inflated, because it
    // needs the pager view.
    private val bannerAdapter: BannerPagerAdapter by lazy {
        BannerPagerAdapter(roomBannerPager)
    }

    private var bannerCount = 0
    private val indicators = arrayListOf<ImageView>()
    // Index of the highlighted dot, or -1 when none is highlighted; selIndicatorItem ignores -1,
    // so the first selection only turns a dot on.
    private var selectedIndex = -1
    // One instance each is set on every dot view, so all dots share the same drawable objects.
    private val selectedIndicator: LayerDrawable
    private val unselectedIndicator: LayerDrawable

    // Number of times the banner has wrapped back to its first page
    private var loopCount = 0

    init {
        inflate(context, R.layout.layout_room_banner, this)
        val selDot = GradientDrawable()
        val unSelDot = GradientDrawable()

        selDot.shape = GradientDrawable.OVAL
        unSelDot.shape = GradientDrawable.OVAL
        selDot.setColor(ContextCompat.getColor(getContext(), R.color.cl_7C86E4))
        unSelDot.setColor(Color.argb(0x99, 0xDC, 0xDC, 0xDC))

        // Each dot is a 6dp by 6dp oval, and the layer inset below adds 2dp on its left and right
        // so that neighbouring dots are spaced apart.
        val defaultWidth = resources.getDimension(R.dimen.dp_6)
        val defaultHeight = resources.getDimension(R.dimen.dp_6)
        setDefaultIndicatorSize(selDot, defaultWidth, defaultHeight)
        setDefaultIndicatorSize(unSelDot, defaultWidth, defaultHeight)

        val selIL = LayerDrawable(arrayOf<Drawable>(selDot))
        val unSelIL = LayerDrawable(arrayOf<Drawable>(unSelDot))


        val layerPadding = resources.getDimension(R.dimen.dp_2)
        setDefaultPadding(selIL, layerPadding, layerPadding)
        setDefaultPadding(unSelIL, layerPadding, layerPadding)

        selectedIndicator = selIL
        unselectedIndicator = unSelIL

        // Auto-plays every 5000 ms, and the library's own hint view is removed because this view
        // draws its own dots in roomBannerDots.
        roomBannerPager.setPlayDelay(5000)
        roomBannerPager.setHintView(null)
        roomBannerPager.setAdapter(bannerAdapter)
        roomBannerPager.viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                val count = bannerAdapter.realCount
                // Indicator updates run for as long as the banner keeps rotating
                if (count <= 1) {
                    return
                }

                // The pager position can exceed the item count, so it is folded back into range:
                // with 3 items, position 7 selects dot 1.
                val pos = position % count

                if (pos == 0) {
                    loopCount++
                }

                updateIndicator(pos)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        roomBannerPager.setOnItemClickListener(NoOpItemClickListener)
    }

    private fun selIndicatorItem(pos: Int, sel: Boolean) {
        // Out-of-range positions, including the -1 used when nothing is selected, are ignored.
        if (pos < 0 || pos >= indicators.size) return
        indicators[pos].setImageDrawable(if (sel) selectedIndicator else unselectedIndicator)
    }

    private fun setDefaultIndicatorSize(draw: GradientDrawable, width: Float, height: Float) {
        draw.setSize(width.toInt(), height.toInt())
    }

    private fun setDefaultPadding(layer: LayerDrawable?, left: Float, right: Float) {
        layer?.setLayerInset(
            0, left.toInt(), 0, right.toInt(), 0
        )
    }

    private fun updateIndicator(pos: Int) {
        // Without this check, reselecting the current dot would light it and then turn it off
        // again in the second call below.
        if (pos == selectedIndex) {
            return
        }

        selIndicatorItem(pos, true)
        selIndicatorItem(selectedIndex, false)
        selectedIndex = pos
    }

    // Pauses playback and removes every dot view, so the next updateData builds fresh dots;
    // selectedIndex is left as it is and is reset by updateData.
    fun clean() {
        bannerAdapter.clean()
        roomBannerPager.pause()
        roomBannerDots.removeAllViews()
        indicators.clear()
        bannerCount = 0
    }

    fun updateData(roomBannerInfos: List<RoomBannerItem>) {
        // An empty list hides the view and returns early, leaving the adapter, the dots and
        // playback as they were.
        this.setVisible(!roomBannerInfos.isEmpty())
        val data = if (roomBannerInfos.isEmpty()) {
            null
        } else {
            roomBannerInfos
        }
        if (data == null) {
            return
        }

        bannerCount = data.size

        bannerAdapter.updateData(data)

        // A single item shows no dots and does not resume auto-play.
        roomBannerDots.setVisible(bannerCount > 1)

        if (bannerCount > 1) {
            loopCount = 0
            roomBannerPager.resume()

            // Dot views are reused by index and are only created when the list is longer than any
            // list shown before.
            for (ii in data.indices) {
                var imageView: ImageView? = null
                if (indicators.size > 0 && ii < indicators.size) {
                    imageView = indicators[ii]
                } else {
                    imageView = ImageView(context)
                    imageView.setImageDrawable(unselectedIndicator)
                    roomBannerDots.addView(imageView)
                    indicators.add(imageView)
                }

                if (imageView != null) {
                    imageView.setVisible(true)
                    imageView.setImageDrawable(unselectedIndicator)
                }
            }

            // Dots left over from a longer earlier list are hidden, not removed: going from 5
            // items to 3 hides dots 3 and 4.
            for (ii in bannerCount until indicators.size) {
                val imageView = indicators[ii]
                if (imageView != null) {
                    imageView.setVisible(false)
                }
            }

            // Cleared so that updateIndicator(0) is not skipped when dot 0 was already selected,
            // since every dot was just reset to unselected.
            selectedIndex = -1

            if (roomBannerPager?.viewPager != null) {
                updateIndicator(0)
            }
        }
    }
}

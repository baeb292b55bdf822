/*
 * Supplies banner pages from a MixBlockData list to a RollPagerView's looping pager. getRealCount
 * reports the list size. getView inflates each page and binds it by reducing the loop position
 * modulo that size. setPrimaryItem rebinds the page that becomes current. updateData and clean
 * replace or empty the list and reset curIndex, so the next setPrimaryItem binds again.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.adapter.LoopPagerAdapter

import java.util.ArrayList

/**
 * @Description: RollViewPager 的 LoopPagerAdapter
 */
class LoopBannerAdapter(var viewPager: RollPagerView) : LoopPagerAdapter(viewPager) {

    var bannerInfos = ArrayList<MixBlockData>()

    /**
     * A value of -1 means no primary page has been bound yet, which forces the next setPrimaryItem
     * to bind.
     */
    private var curIndex = -1
    private var curView: View? = null
    private var curItem: MixBlockData? = null

    override fun getRealCount(): Int {
        return bannerInfos.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, view: Any) {
        super.setPrimaryItem(container, position, view)
        // The page rebinds only when the primary position changes or no view is cached, which
        // avoids reloading on repeated calls.
        if (curIndex != position || curView == null) {
            curIndex = position
            curView = view as View
            updateView(curView, curIndex)
        }
    }

    override fun getView(container: ViewGroup, position: Int): View {
        val view = LayoutInflater.from(viewPager.context)
            .inflate(R.layout.item_loop_banner, null)
        updateView(view, position)
        return view
    }

    private fun updateView(view: View?, position: Int) {
        // With an empty list the modulo below would divide by zero, so binding stops here.
        if (realCount == 0) return
        view?.also { nv ->
            // 将循环位置换算为真实数据下标
            val realVirtualPosition = position % realCount
            // A negative position gives a negative remainder, which is rejected here.
            if (realVirtualPosition < 0 || realVirtualPosition >= realCount) {
                return
            }

            val actView: SimpleDraweeView = nv.findViewById(R.id.bannerItemCover)
            // curItem is shared by all pages and is overwritten by each bind.
            curItem = bannerInfos[realVirtualPosition]
            // A bean without banner data gets neither a cover image nor a click handler.
            curItem?.banner?.let { banner ->
                ImageHelper.loadUrl(
                    actView,
                    banner.cover
                )
                actView.setOnClickListener {
                    val action = curItem!!.action
                    actView.context?.also { mContext ->
                        AppLifecycleTracker.instance.routeParser!!!!
                            .parserRouteAction(mContext, action)
                    }
                }
            }
        }
    }

    fun updateData(infos: List<MixBlockData>) {
        bannerInfos.clear()
        bannerInfos.addAll(infos)
        // Resetting curIndex makes the current page rebind with the new data.
        curIndex = -1
        notifyDataSetChanged()
    }

    fun clean() {
        curIndex = -1
        // clean also drops the cached view, so the next setPrimaryItem binds whichever view it
        // receives.
        curView = null
        bannerInfos.clear()
        notifyDataSetChanged()
    }
}

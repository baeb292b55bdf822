/*
 * Feeds a looping banner carousel from a list of RoomBannerItem entries. getView hands out an
 * empty banner layout. Content is bound only when the pager reports a primary page through
 * setPrimaryItem, which maps the looping position onto the list and sets the cover image and click
 * route. currentPosition and currentView cache the last bound page. updateData and clean reset
 * currentPosition to -1, so the next primary page is rebound after the list changes.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomBannerItem
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.adapter.LoopPagerAdapter

class BannerPagerAdapter(
    var viewPager: RollPagerView
) : LoopPagerAdapter(viewPager) {

    var items = ArrayList<RoomBannerItem>()
    private var currentPosition = -1
    private var currentView: View? = null
    private var currentItem: RoomBannerItem? = null

    private fun updateView(view: View?, position: Int) {
        if (realCount == 0) {
            return
        }
        if (view == null) {
            return
        }
        // Looping positions can exceed the list size, so they wrap: with 3 items, position 7 binds
        // item 1.
        val pos = position % realCount
        if (pos < 0 || pos >= realCount) {
            return
        }
        val cover = view.findViewById<View>(R.id.bannerItemCover) as SimpleDraweeView
        val item: RoomBannerItem? = items[pos]
        currentItem = item
        if (item != null) {
            ImageHelper.loadUrl(cover, item.cover)
            cover.setOnClickListener {
                val action = item.action
                // Items without an action still load their cover but ignore taps.
                if (action != null) {
                    cover.context?.apply {
                        AppLifecycleTracker.routeParser!!.parserRouteAction(this, action)
                    }
                }
            }
        }
    }

    public override fun getRealCount(): Int {
        return items.size
    }

    override fun getView(container: ViewGroup, position: Int): View {
        return LayoutInflater.from(viewPager.context).inflate(R.layout.item_room_banner, null)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, view: Any) {
        super.setPrimaryItem(container, position, view)
        // Rebinds only on a new position or when no view is cached, which avoids repeated image
        // loads for the same page.
        if (currentPosition != position || currentView == null) {
            currentPosition = position
            currentView = view as View
            updateView(currentView, position)
        }
    }

    fun clean() {
        currentPosition = -1
        currentView = null
        items.clear()
        notifyDataSetChanged()
    }

    fun updateData(list: List<RoomBannerItem>) {
        items.clear()
        items.addAll(list)
        currentPosition = -1
        notifyDataSetChanged()
    }

}

/*
 * Home tab list fragment that links the big-room cards (item type 109) to SlideVoiceManager
 * playback, to a pull-down header and to a scroll-driven scale value. After data loads, when
 * scrolling stops, or on resume, scheduleCheck posts a delayed runnable that passes the first
 * fully visible big-room card's data to switchRoom. Header movement drives slideListener's
 * visibility and offset callbacks. Vertical scroll deltas add up in scrollY and become a scale
 * ratio. The resumed flag is set only in onResume and cleared on pause, destroy and detach, and it
 * gates both the scheduled checks and the wave display.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.view.l.SharedStateHolder
import com.zaldanex.allclass.lib_basecore.view.recyclerview.NpaGridLayoutManager
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRefreshDynamicFollowList
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomMiniHide
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateHomeVoiceStatus
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.home.slide.SlideVoiceManager
import com.zaldanex.allclass.lib_voice_ui.home.view.BlockBigRoomView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class HomeTabFragment : MixListFragment() {

    /**
     * Receives visibility, offset and scale updates; every call goes through a null-safe call, so
     * nothing is sent until it is assigned.
     */
    var slideListener: HomeVoiceListener? = null

    /**
     * Checked when scheduling and again inside the runnable, so a check queued before onPause does
     * nothing when it fires.
     */
    var resumed = false
    /**
     * Largest header percent seen during the current drag, reset to 0 once the drag ends.
     */
    var slideOffset = 0f
    /**
     * Running sum of scroll dy values; reset to 0 when the header is fully collapsed and cancelled
     * out by scrollToTop.
     */
    var scrollY = 0
    /**
     * Starts at -1, outside the range the ratio can reach from scrolling alone, so the first
     * applyScrollDelta always notifies.
     */
    var lastRatio = -1f
    /**
     * Created once on first schedule and reused, so removeRunnable can cancel the same instance.
     */
    var pendingRunnable: Runnable? = null

    /** Data of the first big-room card (item type 109) whose voice area lies fully inside the list. */
    private val visibleBigRooms: MixBlockData?
        get() {
            val lm = pullRecyclerView?.mRecyclerView?.layoutManager as? NpaGridLayoutManager ?: return null
            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()
            val location = IntArray(2)
            val itemLocation = IntArray(2)
            // Window coordinates are used so that the list and each card's voiceSingle view share
            // one frame; e.g. list top 200, height 1000 gives bottom 1200, and a voice view at
            // 1100 with height 150 ends at 1250 and is skipped.
            recyclerView.getLocationInWindow(location)
            val top = location[1]
            val bottom = top + recyclerView.height
            for (i in first..last) {
                if (recyclerViewSupport?.getItemType(i) != 109) continue
                val build =
                    recyclerViewSupport?.getAdapter()?.getItemView(i) as? BlockBigRoomView ?: continue
                build.voiceSingle?.getLocationInWindow(itemLocation)
                if (itemLocation[1] >= top && itemLocation[1] + build.voiceSingle!!.height <= bottom) {
                    return build.getOriginalData()
                }
            }
            return null
        }

    private val playingRoom: BlockBigRoomView?
        /** 快速查找当前播放 block 卡片 */
        get() {
            // Returns null unless the manager has a current block.
            SlideVoiceManager.getCurrentBlock() ?: return null
            recyclerViewSupport ?: return null
            val lm = pullRecyclerView?.mRecyclerView?.layoutManager as? NpaGridLayoutManager ?: return null
            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()
            var result: BlockBigRoomView? = null
            for (i in first..last) {
                if (recyclerViewSupport?.getItemType(i) != 109) continue
                val build = recyclerViewSupport?.getAdapter()?.getItemView(i) as? BlockBigRoomView ?: continue
                // Keeps scanning after a match, so the last visible live card wins, not the first.
                if (SlideVoiceManager.isRoomLive(build.getOriginalData())) {
                    result = build
                }
            }
            return result
        }

    override fun attachLayoutId(): Int = R.layout.fragment_tab_home

    override fun getEmptyHint(): String? = getString(R.string.tip_noliving)

    override fun onDataLoaded() {
        super.onDataLoaded()
        scheduleCheck()
    }

    /**
     * Does nothing unless resumed. visibleBigRooms is read only when the runnable fires 1100 ms
     * later, so the chosen card reflects where the list has settled.
     */
    private fun scheduleCheck() {
        if (!resumed) return
        val runnable = pendingRunnable ?: Runnable {
            if (resumed) SlideVoiceManager.switchRoom(visibleBigRooms)
        }.also { pendingRunnable = it }
        postDelayed(runnable, 1100)
    }

    /**
     * Makes every visible big-room card redraw its voice status, then asks the manager to refresh
     * its own state.
     */
    private fun refreshVoiceStatus() {
        (pullRecyclerView?.mRecyclerView?.layoutManager as? NpaGridLayoutManager)?.let { lm ->
            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()
            for (i in first..last) {
                if (recyclerViewSupport?.getItemType(i) == 109) {
                    (recyclerViewSupport?.getAdapter()?.getItemView(i) as? BlockBigRoomView)?.updateVoiceStatusView()
                }
            }
        }
        SlideVoiceManager.refreshState()
    }

    override fun initView(view: View?) {
        super.initView(view)
        showStatusBarBgWhenTransparent()
        recyclerViewSupport?.setShowRefreshAnimation(false)
        pullRecyclerView.addOnScrollListener(object : PullRecyclerView.OnScrollListener {
            override fun onRvScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // On idle, schedule a card check; if the list cannot scroll further up, it is at
                // the top and requestValue(-1) is sent to the shared holder.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleCheck()
                    if (recyclerView?.canScrollVertically(-1) == false) {
                        SharedStateHolder.getInstance().requestValue(-1)
                    }
                }
            }

            override fun onRvScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Each scroll step feeds both the scale ratio and the shared state holder.
                applyScrollDelta(dy)
                SharedStateHolder.getInstance().step(dy)
            }
        })
        pullRecyclerView.pullRefreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {}

            override fun onHeaderMoving(
                refreshLayout: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
                super.onHeaderMoving(refreshLayout, isDragging, percent, offset, headerHeight, extendHeight)
                // A percent of 0 means the header is fully collapsed, so the scale tracking
                // restarts from the top.
                if (percent == 0f) scrollY = 0
                // While dragging, any nonzero percent reports visible. On release, a hide is sent
                // only if the drag peaked strictly between 0 and 1: a peak of 0.6 hides, while a
                // peak of 1.2 sends no hide here.
                if (isDragging) {
                    slideOffset = slideOffset.coerceAtLeast(percent)
                    slideListener?.onVisibilityChanged(percent != 0f)
                } else {
                    if (slideOffset < 1f && slideOffset > 0f) {
                        slideListener?.onVisibilityChanged(false)
                    }
                    slideOffset = 0f
                }
                // The offset is forwarded on every header move, dragging or not.
                slideListener?.onOffsetChanged(percent)
            }
        })
    }

    override fun finishHeaderRefresh() {
        super.finishHeaderRefresh()
        // The slide view is hidden whenever a header refresh finishes.
        slideListener?.onVisibilityChanged(false)
    }

    override fun onRefreshed() {
        super.onRefreshed()
        RxBus.post(UIEventRefreshDynamicFollowList())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Subscriptions are held in the viewModel's compositeDisposable; hiding the mini room
        // cancels any pending card check.
        viewModel?.compositeDisposable?.add(RxBus.subscribe(UIEventRoomMiniHide::class) {
            removeRunnable(pendingRunnable)
        })
        SlideVoiceManager.slideVoiceViewModel.getVisibleState().observe(this, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                // The wave is shown only while resumed and when a live card is on screen.
                if (b == true && resumed) {
                    playingRoom?.showWave()
                }
            }
        })
        viewModel?.compositeDisposable?.add(RxBus.subscribe(UIEventUpdateHomeVoiceStatus::class) {
            refreshVoiceStatus()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        resumed = false
    }

    override fun onDetach() {
        super.onDetach()
        resumed = false
        // Detach leaves the room outright and cancels the pending check, whereas onPause only
        // moves playback to home if it is active.
        SlideVoiceManager.leaveRoom()
        removeRunnable(pendingRunnable)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        SlideVoiceManager.moveToHomeIfActive()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // On resume a check is scheduled only when the home voice is visible.
        if (HomeVoiceManager.getHomeVoiceVisible()) scheduleCheck()
    }

    /**
     * If playback is active it is restored; otherwise a card check is scheduled, which itself
     * still needs resumed.
     */
    fun checkPlaybackState() {
        if (SlideVoiceManager.isActive()) {
            SlideVoiceManager.restoreIfActive()
        } else {
            scheduleCheck()
        }
    }

    override fun scrollToTop() {
        super.scrollToTop()
        // Passing -scrollY brings the sum back to 0, so the ratio returns to 1.
        applyScrollDelta(-scrollY)
    }

    fun applyScrollDelta(delta: Int) {
        scrollY += delta
        // ratio = max(0, 1 - scrollY/100): scrollY 40 gives 0.6, while 100 or more gives 0; a
        // negative scrollY such as -20 gives 1.2.
        val ratio = 0f.coerceAtLeast(1.0f - scrollY.toFloat() / 100f)
        // Only changed ratios reach the listener.
        if (ratio != lastRatio) {
            slideListener?.onScaleChanged(ratio)
            lastRatio = ratio
        }
    }
}

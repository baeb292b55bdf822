/*
 * Shows a title-bar list row bound to a MixBlockTitleBar: a left title, an optional right title
 * and icon, and an optional minute/second countdown. initView looks up the child views once and
 * sets up the right-side click. setView fills the views from getData() on every bind. The
 * countdown is an Rx interval subscription kept in disposable. Both setView, when the bean has no
 * end stamp, and onDetached dispose of it.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvItem
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_utils.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockTitleBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 标题栏
 */
@RvItem(id = 1, spanCount = 1)
class BlockTitleBarView(context: Context, lifecycleOwner: FragmentManager, parent: ViewGroup) :
    BaseRvItemView(context, lifecycleOwner, parent) {

    override fun attachLayoutId(): Int {
        return R.layout.itemview_block_titlebar
    }

    override fun getItemOffsets(recyclerView: RecyclerView, outRect: Rect, position: Int): Boolean {
        // The top gap is half of 12dp. At density 2 that is 24px / 2 = 12px.
        outRect.top = DensityUtils.dp2px(context, 12f) / 2
        return true
    }

    var leftTitle: TextView? = null

    var rightTitle: TextView? = null

    var rightLayout: View? = null

    var sdRightImg: SimpleDraweeView? = null

    var timeRootView: View? = null

    var tvSecond: TextView? = null

    var tvMinute: TextView? = null

    override fun initView(
        context: Context?,
        rootView: View?
    ) {
        sdRightImg = findViewById(R.id.sdRightImg)
        timeRootView = findViewById(R.id.time_root)
        leftTitle = findViewById(R.id.home_headline_ltitle)
        rightTitle = findViewById(R.id.home_headline_rtitle)
        rightLayout = findViewById(R.id.tv_right_title_section)
        tvSecond = findViewById(R.id.tv_second)
        tvMinute = findViewById(R.id.tv_minute)

        // 点击右侧区域时跳转到标题栏配置的动作
        findViewById<View>(R.id.rightContent)?.setOnClickListener {
            // The click reads getData() when it happens, so it follows whatever bean is bound at
            // that moment. Null data, a non-MixBlockTitleBar bean or a null action does nothing.
            getData()?.let { data ->
                (data as? MixBlockTitleBar)?.let {
                    it.action?.let {
                        context?.also { mContext ->
                            AppLifecycleTracker.instance.routeParser!!!!
                                .parserRouteAction(mContext, it)
                        }
                    }
                }
            }
        }
    }

    override fun setView() {
        getData()?.also { data ->
            (data as? MixBlockTitleBar)?.also { title ->
                rightLayout.setVisible(!title.right_title.isNullOrEmpty() || !title.right_icon.isNullOrEmpty())
                leftTitle?.text = title.left_title
                rightTitle?.text = title.right_title

                ImageHelper.loadUrl(sdRightImg, title.right_icon)

                // localEndStamp is compared against currentTimeMillis, so it is in epoch
                // milliseconds. For example, 90500 ms left becomes 90 seconds. A stamp already in
                // the past gives a non-positive count, and countdownHour ignores it.
                if (title.localEndStamp > 0) {
                    countdownHour((title.localEndStamp - System.currentTimeMillis()) / 1000)
                } else {
                    // With no end stamp, any running countdown is stopped and the time area is
                    // hidden.
                    disposable?.dispose()
                    timeRootView?.setVisible(false)
                }
            }
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Disposing here stops the ticks once the row leaves the list.
        disposable?.dispose()
    }

    /**
     * This holds the current countdown. While it is not disposed, countdownHour will not start
     * another.
     */
    var disposable: Disposable? = null

    // 按秒倒计时，显示剩余的分和秒；已有未结束的倒计时则不重复开启
    private fun countdownHour(time: Long) {
        if (time <= 0) return

        // If an earlier countdown is still live, the new time is ignored and the old one keeps
        // ticking.
        disposable?.let {
            if (!it.isDisposed) return
        }

        timeRootView?.setVisible(true)

        // interval emits 0, 1, 2, … with the first value emitted at once. take(time) passes
        // exactly time values, 0 through time-1, and then completes.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // The last tick shows 00:01, so completion writes 00:00 and then hides the timer.
                tvMinute?.text = "00"
                tvSecond?.text = "00"

                timeRootView?.setVisible(false)
            }
            .subscribe {
                // This counts down from time to 1. For time 90, tick 0 gives 90, shown as
                // "01":"30".
                val lastSecond: Long = time - it
                // Minutes are not wrapped at 60, so two hours shows "120".
                tvMinute?.text = String.format(Locale.CHINA, "%02d", lastSecond / 60)
                tvSecond?.text = String.format(Locale.CHINA, "%02d", lastSecond % 60)
            }
    }
}

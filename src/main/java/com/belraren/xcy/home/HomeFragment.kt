/*
 * Runs the home screen. It binds a tab bar to a view pager whose pages come from the global
 * config, and feeds the live float view from a fragment-scoped view model. It routes title-bar
 * icon clicks through the app's route parser and resizes and fades the header from voice-listener
 * callbacks. `initData` and `onAttach` each add an RxBus subscription to the shared `disposables`,
 * and the loading animation starts or stops with a delay as visibility changes.
 */
package com.belraren.xcy.home

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.HomeTabEntity
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRefreshDynamicFollowList
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventSwitchHomeTab
import com.zaldanex.allclass.lib_voice_ui.home.HomeTabFragment
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceListener
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceManager
import com.zaldanex.allclass.lib_voice_ui.home.slide.SlideVoiceManager
import com.belraren.xcy.R
import com.belraren.xcy.home.view.LiveFloatView
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.roundToInt

class HomeFragment: BaseUiFragment(), HomeVoiceListener {
    /**
     * Holds both RxBus subscriptions, the follow-list refresh from `initData` and the tab switch
     * from `onAttach`. `clear()` disposes them but leaves the container usable, so a later attach
     * can add again.
     */
    var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Cached pixel sizes where 0 means not yet read; `animateFloatWidth` loads each from resources
     * on first use.
     */
    private var widthExtend = 0F
    private var widthCollapse = 0F
    /**
     * The most recently scheduled stop of the loading animation, kept so that becoming visible
     * again within 50 ms can cancel it.
     */
    private var pendingStop: Runnable? = null
    var viewModel: MainViewModel? = null

    /**
     * Gives the selected tab title 22sp and the selected state, and reverts others to 16sp.
     * `initData` applies the same 22sp to the default tab by hand, so both places must change
     * together. Tabs without a custom view are ignored.
     */
    class TabStyleListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView?.let {
                val view = it.findViewById<TextView>(R.id.tv_tab_name)
                view.isSelected = true
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.let {
                val view = it.findViewById<TextView>(R.id.tv_tab_name)
                view.isSelected = false
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

    }

    override fun attachLayoutId() = R.layout.fragment_home

    /**
     * On show, any pending stop is removed first, so an animation still running from before keeps
     * running and a stopped one is restarted. On hide, the stop is only scheduled.
     */
    override fun onVisibilityChanged(visiable: Boolean) {
        val iv:ImageView = requireView().findViewById(R.id.iv_loading)

        if (visiable) {
            pendingStop?.let { r -> iv.removeCallbacks(r) }
            (iv.drawable as? AnimationDrawable)?.let {
                if (!it.isRunning) {
                    it.start()
                }
            }
        } else {
            (iv.drawable as? AnimationDrawable)?.let {
                if (it.isRunning) {
                    //延迟50ms后停止动画
                    pendingStop = StopAnimationRunnable(it).also { r -> iv.postDelayed(r, 50) }
                }
            }
        }
    }

    override fun initData() {
        super.initData()

        // Scoped to this fragment, so the model lives as long as the fragment, not its activity.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel?.userItemList?.observe(this, Observer<List<UserItemInfoBean>> {
            requireView().findViewById<LiveFloatView>(R.id.home_float_live).setDataSource(it)
        })

        // This subscription is held by the fragment's disposables, cleared in onDetach.
        disposables.add(
            RxBus.subscribe(UIEventRefreshDynamicFollowList::class) {
                // This subscriber is added before the same event is posted at the end of
                // `initData`, so that post can also trigger a load.
                viewModel?.loadDynamicList()
            })

        //初始化Tab
        val viewPager = requireView().findViewById<ViewPager>(R.id.tabViewpager)
        // Keeps three pages on each side of the current one alive instead of recreating them when
        // swiped back.
        viewPager.offscreenPageLimit = 3
        val config = AppBootstrap.instance.globalConfig
        val tabDataList: List<HomeTabEntity> = config.getHomeTabShowList()

        val adapter = HomeTabPagerAdapter(tabDataList, childFragmentManager, this)

        // Computed from the config entries, so it matches page positions as long as the adapter
        // keeps the list order.
        val defaultTabIndex = findDefaultTabIndex(tabDataList)
        viewPager.adapter = adapter

        //绑定TabLayout
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Creates one tab per adapter page and selects page 0. Custom tab views below must be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager)

        // The jump to the default tab is deferred 50 ms and goes through `view?`, so it does
        // nothing if the view is gone. Example: entries [a, b(default=1), c] select index 1
        // without a smooth scroll.
        tabLayout?.postDelayed({
            view?.findViewById<ViewPager>(R.id.tabViewpager)?.setCurrentItem(defaultTabIndex, false)
        }, 50)

        // Added after setup, so the initial selection of tab 0 is not styled by it. When the
        // deferred jump moves away from tab 0, the listener shrinks tab 0 and enlarges the default
        // tab.
        tabLayout?.addOnTabSelectedListener(TabStyleListener())

        //初始化自定义Tab样式
        for (i in 0 until tabDataList.size) {
            val tab = tabLayout.getTabAt(i)
            tab?.setCustomView(R.layout.layout_home_tab_item)

            val titleLayout = tab?.customView
            if (null != titleLayout) {
                val titleView = titleLayout.findViewById<TextView>(R.id.tv_tab_name)
                titleView.text = tabDataList[i].title
                if (i == defaultTabIndex) {
                    titleView.isSelected = true
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F)
                }
            }
        }

        //刷新个人动态关注
        RxBus.post(UIEventRefreshDynamicFollowList())
       }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        showStatusBarBgWhenTransparent()

        // The rank icon shows only when the rank URL is neither null nor empty.
        requireView().findViewById<ImageView>(R.id.iv_title_rank_ic).let {
            it.setVisible(
                !AppBootstrap.instance.globalConfig.html?.getHomeRankUrl().isNullOrEmpty()
            )
            it.setOnClickListener {
                val context = context
                val entity = ActionEntity().apply {
                    this.id = ActionCodes.actionCode1
                    // Builds the `WebIntent` through its no-arg constructor, made accessible by
                    // reflection, then sets no title and the rank URL.
                    this.param = WebIntent::class.java.getDeclaredConstructor()
                        .apply { isAccessible = true }.newInstance().also { s ->
                            s.showTitle = false
                            s.url = AppBootstrap.instance.globalConfig.html?.getHomeRankUrl()
                        }
                }

                // A click after detach has no context and is ignored. `routeParser!!` throws if no
                // parser is set.
                if (null != context) {
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, entity)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_title_search_ic).let {
            it.setOnClickListener {
                val context = context
                val entity = ActionEntity().apply {
                    // The search action carries no parameter, only its action code.
                    this.id = ActionCodes.actionCode8
                }
                if (null != context) {
                    AppLifecycleTracker.instance.routeParser!!.parserRouteAction(context, entity)
                }
            }
        }

      requireView().findViewById<RelativeLayout>(R.id.rl_statusBar)?.let {
          // Waits 100 ms so both bars have been laid out, then sizes the colored background to
          // their combined height. For example, 60 px + 120 px gives 180. A total of 0 means not
          // measured yet, and the background is left as it is.
          it.postDelayed({
              val statusBar = this@HomeFragment.view?.findViewById<RelativeLayout>(R.id.rl_statusBar)
              if (statusBar != null) {
                  val titleBarHeight = statusBar.height + requireView().findViewById<ConstraintLayout>(R.id.rl_titleBar).height
                  if (titleBarHeight > 0) {
                      val bg = requireView().findViewById<ImageView>(R.id.iv_coloredTitleBg)
                      bg.layoutParams = bg.layoutParams.also { p -> p.height = titleBarHeight }
                  }
              }
          }, 100)
        }



    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The view pager is looked up per event, so events arriving before the view exists are
        // dropped. A negative index from `findTabIndexById` means no match and is ignored.
        disposables.add(
            RxBus.subscribe(UIEventSwitchHomeTab::class) { event ->
                val viewPager = view?.findViewById<ViewPager>(R.id.tabViewpager)
                (viewPager?.adapter as? HomeTabPagerAdapter)?.findTabIndexById(event.tabId)
                    ?.takeIf {
                        it >= 0
                    }?.let {
                        viewPager?.setCurrentItem(it, false)
                    }
            }
        )

    }

    override fun onDetach() {
        super.onDetach()
        disposables.clear()
    }

    override fun onPageStayingStart() {
        super.onPageStayingStart()

        // The current tab only checks its playback state while home voice is visible.
        if (HomeVoiceManager.getHomeVoiceVisible()) {
            val viewPager = requireView().findViewById<ViewPager>(R.id.tabViewpager)
            (viewPager.adapter as? HomeTabPagerAdapter)?.let {
                val fragment = it.currentFragment
                if (fragment is HomeTabFragment) {
                    fragment.checkPlaybackState()
                }
            }
        }
    }

    override fun onPageStayingStop() {
        super.onPageStayingStop()

        SlideVoiceManager.onHomePageStop()
    }

    override fun startRefresh() {
        super.startRefresh()

        val viewPager = requireView().findViewById<ViewPager>(R.id.tabViewpager)
        // Before `initData` sets the adapter there is nothing to refresh.
        if (null == viewPager.adapter) {
            return
        }

        val adapter = viewPager.adapter as? HomeTabPagerAdapter ?: return
        val fragment = adapter.currentFragment as? HomeTabFragment
        fragment?.let {
            // Only the page currently shown is refreshed and scrolled to the top.
            fragment.startRefresh()
            fragment.scrollToTop()
        }
    }


    /**
     * Follow style animates from the extended to the collapsed width, and otherwise the reverse.
     * For example, with extend 200 and collapse 80, `true` animates 200→80 over 300 ms. The room
     * count text is shown only in the non-follow style.
     */
    fun animateFloatWidth(isFollowStyle: Boolean) {
        if (0F == widthExtend) {
            widthExtend = resources.getDimension(R.dimen.home_live_float_width_extend)
        }
        if (0F == widthCollapse) {
            widthCollapse = resources.getDimension(R.dimen.home_live_float_width_collapse)
        }

        val startWidth = if (isFollowStyle) widthExtend else widthCollapse
        val endWidth = if (isFollowStyle) widthCollapse else widthExtend

        view?.findViewById<RelativeLayout>(R.id.float_follow_live_layout)?.let {
            val tvCountRoom:TextView? = it.findViewById(R.id.float_follow_live_count)
            tvCountRoom?.setVisible(
                !isFollowStyle,
                true
            )
        }

        val widthAnimator = ValueAnimator.ofFloat(startWidth, endWidth)
        widthAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            // Widths are whole pixels, so each animated float is rounded. For example, 137.6
            // becomes 138.
            val value = (it.animatedValue as Float).roundToInt()

            // The layout is looked up on every frame, so frames after the view is destroyed do
            // nothing.
            view?.findViewById<RelativeLayout>(R.id.float_follow_live_layout)?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = value
                it.layoutParams = params
            }

        })

        widthAnimator.interpolator = AccelerateDecelerateInterpolator()

        val set = AnimatorSet()
        // The set's duration applies to widthAnimator as well.
        set.duration = 300
        set.playTogether(widthAnimator)
        set.start()
    }

    /**
     * Returns the first entry with `default` above 0. If none has one, or the list is empty, it
     * returns 0.
     */
    private fun findDefaultTabIndex(list: List<HomeTabEntity>): Int {
        for (i in list.indices) {
            if (list[i].default > 0) {
                return i
            }
        }

        return 0
    }

    override fun onOffsetChanged(offset: Float) {
        val zoomView = requireView().findViewById<SimpleDraweeView>(R.id.zoom_view)
        val lp = zoomView.layoutParams as ConstraintLayout.LayoutParams
        // Sets the width:height ratio string parsed by ConstraintLayout. Offset 0 gives 2.02, and
        // offset 0.7 gives 2.02 − 0.192 = 1.828, so the header grows taller as the offset rises.
        lp.dimensionRatio = (2.02F.minus(offset/0.7F*0.192F)).toString()
        zoomView.layoutParams = lp
    }

    override fun onScaleChanged(offset: Float) {
        val zoomView = requireView().findViewById<SimpleDraweeView>(R.id.zoom_view)
        // The header image and loading icon fade with the offset, while the colored title
        // background does the opposite. Offset 1 shows the first two fully and hides the
        // background.
        zoomView.alpha = offset
        val loadingIcon = requireView().findViewById<ImageView>(R.id.iv_loading)
        loadingIcon.alpha = offset
        val coloredTitleBg = requireView().findViewById<ImageView>(R.id.iv_coloredTitleBg)
        coloredTitleBg.alpha = (1 - offset) + 0F
    }

    /**
     * Holds the drawable itself, so the delayed stop acts on the animation that was running when
     * it was scheduled.
     */
    private class StopAnimationRunnable(private val drawable: AnimationDrawable): Runnable {
        override fun run() {
            drawable.stop()
        }
    }
}

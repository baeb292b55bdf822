/*
 * Shows a mystery-box home page: `fetchPageData` asks `BoxViewModel` to load the page, and the
 * `homeBoxPage` LiveData drives `bindPage`. `bindPage` fills in the balances, the avatar, the
 * floating pendant and the tab pager. Errors arrive on `apiErrMsg` and draw results on
 * `luckDrawResult`, while exchange success and a changed balance on resume trigger reloads. Clicks
 * are turned into `ActionEntity` routes handled by `AppLifecycleTracker.routeParser`. An
 * avatar-update bus subscription is opened in `initData` and released before a new one is made and
 * again in `onDestroyView`.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_basecore.view.LangRefreshLayout
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.avatar.AwardFloatView
import com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw.LuckDrawActivity
import com.zaldanex.allclass.lib_voice_ui.beans.BoxTabBean
import com.zaldanex.allclass.lib_voice_ui.beans.HomeBoxPageBean
import com.zaldanex.allclass.lib_voice_ui.beans.MysteryBoxParam
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateAvatar
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class MysteryBoxFragment : BaseUiFragment(), HomeVoiceListener {
    /**
     * Scoped to this fragment through `ViewModelProvider(this)`, and created on first access.
     */
    val viewModel: BoxViewModel by lazy {
        ViewModelProvider(this).get(BoxViewModel::class.java)
    }
    /**
     * Stays false unless the `intentJsonParam` argument parses and carries `showBack`.
     */
    private var showBack = false
    /**
     * Holds a closure that removes the avatar subscription from the view model's composite and
     * disposes it. It is null while no subscription is held.
     */
    private var avatarSubscriptionRelease: (() -> Unit)? = null

    /**
     * This is the same list object that is handed to the adapter at construction. `bindPage`
     * refills it in place rather than replacing it.
     */
    private val tabs = ArrayList<BoxTabBean>()
    /**
     * Built with `childFragmentManager`, so the tab pages are children of this fragment.
     */
    val adapter by lazy {
        BoxPagerAdapter(tabs,childFragmentManager,this)
    }

    override fun attachLayoutId(): Int =
        R.layout.fragment_mysterbox

    /**
     * `refresh` only reaches `super`. The view model load runs every time, whatever the flag is.
     */
    override fun fetchPageData(refresh: Boolean) {
        super.fetchPageData(refresh)
        viewModel.loadHomeBoxPage()
    }

    override fun initData() {
        super.initData()
        viewModel.homeBoxPage.observe(this, Observer {
            // A successful load hides the error view and ends the pull-to-refresh spinner before
            // binding.
            requireView().findViewById<TextView>(R.id.tv_page_error_view).setVisible(false)
            requireView().findViewById<LangRefreshLayout>(R.id.refreshLayout).finishRefresh()
            bindPage(it)
        })
        viewModel.apiErrMsg.observe(this, Observer {
            // The error view shows only when no page has loaded yet, so a failed refresh keeps the
            // existing content.
            requireView().findViewById<TextView>(R.id.tv_page_error_view).setVisible(viewModel.homeBoxPage.value==null)
            requireView().findViewById<LangRefreshLayout>(R.id.refreshLayout).finishRefresh()
            ToastUtil.showToast(it)
            val netErr = resources.getString(R.string.err_nonet)
            // The error text is replaced only when no page exists and the message contains the
            // no-network string. Example: a network failure after one successful load only shows a
            // toast.
            val errMsg = if (viewModel.homeBoxPage.value == null && it.contains(netErr)) it else null
            errMsg?.apply {
                requireView().findViewById<TextView>(R.id.tv_page_error_view).text = this
                val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_net_error)?.apply {
                    // `setCompoundDrawables` uses the drawable's bounds as they are, so without
                    // `setBounds` the icon would not be drawn.
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
                requireView().findViewById<TextView>(R.id.tv_page_error_view).setCompoundDrawables(null, drawable, null, null)
            }
        })
        viewModel
            .luckDrawResult
            .observe(viewLifecycleOwner, Observer {
            // One reveal per draw: the page (not each live tab) opens it. Any draw result also
            // reloads the page so balances and tabs match the server.
            LuckDrawActivity.launch(requireContext()) {
                putSerializable("key_luck_draw_result", it)
            }
            fetchPageData(true)
        })

        viewModel
            .exchangeSuccess
            .observe(viewLifecycleOwner, Observer {
                ToastUtil.showToast("兑换成功")
                // The toast shows for any emitted value, but the page reloads only when the value
                // is true.
                if(it) fetchPageData(true)
            })
        // Releasing the earlier subscription first keeps repeated `initData` calls from stacking
        // avatar listeners.
        avatarSubscriptionRelease?.invoke()
        // Each avatar event reloads only the avatar image from the event's URL, without fetching
        // the page again.
        RxBus.subscribe(UIEventUpdateAvatar::class) {
            ImageHelper.loadUrl(requireView().findViewById(R.id.iv_avatar),it.avatar)
        }.also { d ->
            viewModel.compositeDisposable?.add(d)
            // The release closure removes the disposable from the composite before disposing it,
            // so the composite no longer holds it.
            avatarSubscriptionRelease = {
                viewModel.compositeDisposable?.remove(d)
                d.dispose()
            }
        }

    }

    override fun initView(view: View?) {
        super.initView(view)
        showStatusBarBgWhenTransparent()
        arguments?.apply {
            // The argument is a JSON string. Malformed JSON is caught and treated as absent, which
            // leaves `showBack` false.
            val param = getString("intentJsonParam")?.let {
                try {
                    Gson().fromJson<MysteryBoxParam?>(
                        it,
                        object : TypeToken<MysteryBoxParam?>() {}.type
                    )
                } catch (e: Exception) {
                    null
                }
            }
            param?.let {
                showBack = it.showBack
            }
        }

        // `showBack` picks the title image and decides whether tapping the title finishes the host
        // activity.
        if(showBack) requireView().findViewById<ImageView>(R.id.iv_box_title).setImageResource(R.drawable.ic_box_title)
        else requireView().findViewById<ImageView>(R.id.iv_box_title).setImageResource(R.mipmap.ic_box_no_back)
        if(showBack) requireView().findViewById<ImageView>(R.id.iv_box_title).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<LangRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<LangRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<LangRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object :
            SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                fetchPageData(true)
            }
        })

        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        requireView().findViewById<ViewPager>(R.id.tabViewpager).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.tabViewpager).adapter = adapter
        // The tabs are generated from the adapter here, and `bindPage` later puts custom views on
        // them.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.tabViewpager))
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Selection is mirrored onto the custom title's `isSelected` so that
                // selector-based styles change with the tab.
                tab?.customView?.findViewById<TextView>(R.id.tv_tab_name)?.isSelected = false
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tv_tab_name)?.isSelected = true
            }
        })
        requireView().findViewById<TextView>(R.id.tv_expenses_record).setOnClickListener {
            // Clicks do nothing until a page has loaded and it has a non-empty `recordUrl`.
            viewModel.homeBoxPage.value?.takeIf { it.recordUrl.isNotEmpty() }?.apply {
                val action = ActionEntity()
                action.id = ActionCodes.actionCode1
                // WebIntent is created through its declared (possibly non-public) constructor
                val declaredConstructor = WebIntent::class.java.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                val webIntent = declaredConstructor.newInstance() as Any
                action.param = webIntent
                (webIntent as WebIntent).url = recordUrl
                context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,action) }
            }
        }
        requireView().findViewById<TextView>(R.id.question).setOnClickListener {
            viewModel.homeBoxPage.value?.takeIf { it.descriptionUrl.isNotEmpty() }?.apply {
                val action = ActionEntity()
                action.id = ActionCodes.actionCode1001
                val declaredConstructor = WebIntent::class.java.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                val webIntent = declaredConstructor.newInstance() as Any
                action.param = webIntent
                val intent = webIntent as WebIntent
                intent.url = descriptionUrl
                // The description and points pages set `heightRatio` to 1f, while the record page
                // keeps the default.
                intent.heightRatio = 1f
                context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,action) }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_gold).setOnClickListener {
            viewModel.homeBoxPage.value?.takeIf { it.integralUrl.isNotEmpty() }?.apply {
                val action = ActionEntity()
                action.id = ActionCodes.actionCode1001
                val declaredConstructor = WebIntent::class.java.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                val webIntent = declaredConstructor.newInstance() as Any
                action.param = webIntent
                val intent = webIntent as WebIntent
                intent.url = integralUrl
                intent.heightRatio = 1f
                context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,action) }
            }
        }
        // This is the default route for the avatar entries. `bindPage` replaces both listeners
        // when the page carries its own action.
        requireView().findViewById<TextView>(R.id.tv_more_avatar).setOnClickListener {
            val action = ActionEntity().apply { id = ActionCodes.actionCode43 }
            context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,action) }
        }
        requireView().findViewById<SimpleDraweeView>(R.id.iv_avatar).setOnClickListener {
            val action = ActionEntity().apply { id = ActionCodes.actionCode43 }
            context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,action) }
        }
        requireView().findViewById<TextView>(R.id.tv_yinfu).setOnClickListener {
            val action = ActionEntity().apply { id = ActionCodes.actionCode19 }
            context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,action) }
        }
        requireView().findViewById<TextView>(R.id.tv_ticket).setOnClickListener {
            // The dialog starts from `lastTicket`. Its callback writes the raw number into the
            // ticket text (not formatted, unlike `bindPage`) and then reloads the page.
            BoxExchangeTicketDialog(lastTicket) {
                requireView().findViewById<TextView>(R.id.tv_ticket).text =
                    it.toString()
                fetchPageData(true)
            }.show(childFragmentManager, "javaClass")
        }
    }

    companion object {
        /**
         * These are companion-level values, shared by every instance in the process.
         */
        var lastIntegral = 0L
        var lastTicket = 0L

        /**
         * Points (积分) of the last loaded page, which type-2 prices are paid with.
         */
        fun currentIntegral(): Long = lastIntegral
    }

    override fun onResume() {
        super.onResume()
        viewModel.homeBoxPage.value?.apply {
            // The page reloads when its balance differs from `AuthSession`'s user balance, or when
            // its points or ticket values differ from the companion values. Example: a page
            // balance of 100 against a session balance of 90.0 triggers a reload. Nothing happens
            // before the first page has loaded.
            if (balance.toDouble() != AuthSession.authUser.balance || lastIntegral !=integral || lastTicket != ticket) {
                fetchPageData(true)
            }
        }
    }

    fun bindPage(data: HomeBoxPageBean) {
        // All three counters go through `NumberFormatter.formatLargeCount` rather than being shown
        // raw.
        requireView().findViewById<TextView>(R.id.tv_yinfu).text = NumberFormatter.formatLargeCount(data.balance)
        requireView().findViewById<TextView>(R.id.tv_ticket).text = NumberFormatter.formatLargeCount(data.ticket)
        requireView().findViewById<TextView>(R.id.tv_gold).text = NumberFormatter.formatLargeCount(data.integral)
        ImageHelper.loadUrl(requireView().findViewById(R.id.iv_avatar),data.avatar)
        // When the page supplies an action, both avatar entries route with it instead of the
        // default code.
        data.action?.apply {
            requireView().findViewById<SimpleDraweeView>(R.id.iv_avatar).setOnClickListener{
                context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,this) }
            }
            requireView().findViewById<TextView>(R.id.tv_more_avatar).setOnClickListener{
                context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it,this) }
            }
        }
        // The floating view is hidden when there is no pendant.
        requireView().findViewById<AwardFloatView>(R.id.award_float_view).setVisible(data.pendant!=null)
        data.pendant?.apply {
            requireView().findViewById<AwardFloatView>(R.id.award_float_view).setCoverUrl(imgUrl)
            requireView().findViewById<AwardFloatView>(R.id.award_float_view).setOnClickListener {
                // A tap does nothing when `alert` is null. Otherwise the dialog's callback
                // switches the pager to the position `findPositionByType(2)` returns, if that
                // position is non-negative and not already current.
                alert?.apply {
                    BoxDrawTipsDialog(this) {
                        adapter.findPositionByType(2).takeIf {
                            it >= 0 && requireView().findViewById<ViewPager>(R.id.tabViewpager).currentItem != it
                        }?.apply {
                            requireView().findViewById<ViewPager>(R.id.tabViewpager).currentItem = this
                        }
                    }.show(childFragmentManager, "javaClass")
                }
            }
        }

        // A null tab list leaves the previous tabs and pages as they were.
        data.tab?.apply {
            adapter.tabs = this
            tabs.clear()
            tabs.addAll(this)
            // After the data change the linked `TabLayout` rebuilds its tabs, so the custom views
            // below must be reapplied after this call, not before it.
            adapter.notifyDataSetChanged()
            for (index in 0 until size){
                val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
                tab?.setCustomView(R.layout.layout_box_tab_item)
                tab?.customView?.findViewById<TextView>(R.id.tv_tab_name)?.let { tabTitle ->
                    tabTitle.text = this[index].title
                    // Only the current page's title is marked selected here, because the selection
                    // listener fires only when the selection changes.
                    if(index == requireView().findViewById<ViewPager>(R.id.tabViewpager).currentItem){
                        tabTitle.isSelected = true
                    }
                }
            }
        }
    }

    /**
     * These `HomeVoiceListener` callbacks are left empty, so this page ignores offset, visibility
     * and scale changes.
     */
    override fun onOffsetChanged(percent: Float) {

    }

    override fun onVisibilityChanged(visible: Boolean) {

    }

    override fun onScaleChanged(scale: Float) {

    }

    override fun onDestroyView() {
        // Released before `super` so that the avatar callback, which calls `requireView`, cannot
        // run once the view is torn down.
        avatarSubscriptionRelease?.invoke()
        avatarSubscriptionRelease = null
        super.onDestroyView()
    }
}

/*
 * Shows a pull-to-refresh list page described by a `MixPageEntity` parsed from the
 * "intentJsonParam" argument. `fetchPageData` asks `MixListViewModel` for blocks from the entity's
 * `api_url` together with the current `filterParam`. The view model's LiveData drives the UI:
 * `blockList` replaces the list, `apiErrMsg` shows an error, and `bannerData` routes a banner
 * action at most once per stored banner id. Pages with a sex filter listen on `RxBus` for
 * `UIEventUpdateFixDataFilter` and reload when the value changes. That subscription is kept in the
 * view model's composite disposable and removed in `onDestroyView`. Open hooks let subclasses add
 * views, an empty hint and post-load or post-refresh steps.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseRvFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateFixDataFilter
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixPageEntity

open class MixListFragment() : BaseRvFragment() {
    var viewModel: MixListViewModel? = null
    var pageEntity: MixPageEntity? = null
    /**
     * Filter value sent with each block request; it starts at 0 and changes only through the
     * `RxBus` event.
     */
    var filterParam = 0
    /**
     * Set only when a filter subscription was made; `onDestroyView` invokes and clears it, so a
     * recreated view does not keep the old subscription.
     */
    private var filterSubscriptionRelease: (() -> Unit)? = null

    override fun isAutoRefrechWhileVisible(): Boolean {
        return true
    }

    override fun onDestroyView() {
        filterSubscriptionRelease?.invoke()
        filterSubscriptionRelease = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Observers use the fragment itself as lifecycle owner and are registered once per attach,
        // before `initView` triggers any fetch.
        viewModel = ViewModelProvider(this).get(MixListViewModel::class.java)
        viewModel?.blockList?.observe(this, object : androidx.lifecycle.Observer<List<BaseRvItemInfo>?> {
            override fun onChanged(t: List<BaseRvItemInfo>?) {
                finishHeaderRefresh()
                updateData(t as ArrayList<BaseRvItemInfo>?, true)
                if (viewModel!!.hasMore) {
                    recyclerViewSupport.setNoMoreData(true)
                }
                recyclerViewSupport.emptyCheck(getEmptyHint())
                onDataLoaded()
            }

        })
        viewModel?.apiErrMsg?.observe(this,
            object : androidx.lifecycle.Observer<String> {
                override fun onChanged(t: String?) {
                    finishHeaderRefresh()
                    recyclerViewSupport.updateApiError(t)
                }
            })
        // Passes the attach context so the banner observer can read and write the per-user stored
        // banner id and route the action.
        viewModel?.bannerData?.observe(this, MixListFragment.AdDataObserver(context))
    }

    open fun finishHeaderRefresh() {
        recyclerViewSupport?.onHeaderRefreshComplete()
    }

    /**
     * Default null hint is handed to `emptyCheck` after each load; subclasses can supply text.
     */
    open fun getEmptyHint(): String? {
        return null
    }

    open fun onDataLoaded() {}

    override fun initView(view: View?) {
        super.initView(view)
        val data = arguments?.getString("intentJsonParam")
        var page: MixPageEntity? = null
        if (data != null) {
            try {
                page = Gson().fromJson(data, MixPageTypeToken().type)
            } catch (e: Exception) {
                // a malformed parameter leaves the page without an entity
            }
        }
        pageEntity = page
        onSetupViews()
        // Only pull-down refresh is enabled, and the footer callback is empty, so each load
        // replaces the whole list.
        recyclerViewSupport?.setCanPullDown(true)
        recyclerViewSupport?.setCanPullUp(false)
        val pullTo = getRecyclerView()
        pullTo?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
            override fun onHeaderRefresh() {
                fetchPageData(true)
                onRefreshed()
            }

            override fun onFooterRefresh() {

            }
        })
        // Only a parsed page that reports `hasSexFilter` listens for filter changes.
        if (pageEntity != null && pageEntity!!.hasSexFilter) {
            val subscription =
                RxBus.subscribe(UIEventUpdateFixDataFilter::class) { event ->
                    if (event.filterParam != filterParam) {
                        filterParam = event.filterParam
                        fetchPageData(true)
                    }
                }
            viewModel?.compositeDisposable?.add(subscription)
            filterSubscriptionRelease = { viewModel?.compositeDisposable?.remove(subscription) }
        }
    }

    open fun onSetupViews() {}

    open fun onRefreshed() {}

    override fun fetchPageData(isRefresh: Boolean) {
        super.fetchPageData(isRefresh)
        recyclerViewSupport?.showLoading()
        // A request is made only when the page entity and its `api_url` are present; the current
        // `filterParam` goes along with it.
        pageEntity?.api_url?.let { apiUrl ->
            viewModel?.loadBlocks(apiUrl, filterParam)
        }
    }

    class MixPageTypeToken() : TypeToken<MixPageEntity>()

    /**
     * Routes the home banner as action code 1009, with the whole `MixBlockData` as its parameter.
     */
    private class AdDataObserver(private val context: Context?) :
        Observer<MixBlockData> {
        override fun onChanged(t: MixBlockData) {
            val banner = t.banner
            // the banner is routed only once per stored banner id
            if (banner != null && com.zaldanex.allclass.lib_common.util.VoiceSettings.getInt(
                    context, AuthSession.suffixWithUserId("key_homead_id"), 0
                ) != banner.id
            ) {
                // Example: the stored id is 0 and `banner.id` is 5, so the action is built, 5 is
                // stored, and the banner is routed; a later emission with id 5 is skipped.
                val entity = ActionEntity()
                entity.id = ActionCodes.actionCode1009
                entity.param = t
                // The id is saved before the null-context check, so a banner skipped for lack of
                // context is still marked as handled. The key is suffixed with the user id, so
                // each user's record is separate.
                com.zaldanex.allclass.lib_common.util.VoiceSettings.putValue(
                    context,
                    AuthSession.suffixWithUserId("key_homead_id"),
                    banner.id
                )
                if (context != null) {
                    AppLifecycleTracker.routeParser!!.parserRouteAction(
                        context,
                        entity
                    )
                }
            }
        }

    }
}

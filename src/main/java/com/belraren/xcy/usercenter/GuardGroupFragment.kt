/*
 * Shows one of two guard-group lists in a pull-to-refresh list, chosen by groupType, which
 * onCreate restores from saved state before any view or adapter is built. Data flows from the
 * activity-scoped view model's LiveData into the adapter, and adapter callbacks for renew,
 * subscribe and delete call view-model methods or open other pages. Reloads also follow a
 * successful renew or delete, a RESULT_OK from the badge page, and the first resume after the
 * subscribe page opens. Only the joined list observes renew and delete results, and only the other
 * list shows the badge button.
 */
package com.belraren.xcy.usercenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.belraren.xcy.R
import kotlinx.android.synthetic.main.fragment_guard_group.*
import java.lang.reflect.Constructor

/**
 * groupType defaults to the joined list because a fragment the system recreates is built without
 * this argument, so onCreate must read the real type back from the bundle.
 */
class GuardGroupFragment(private var groupType: GuardGroupType = GuardGroupType.JoinedGuardGroup) : BaseUiFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, the page gets back the list it showed (saved below).
        savedInstanceState?.getString("groupType")?.let { groupType = GuardGroupType.valueOf(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("groupType", groupType.name)
    }


    /**
     * Scoped to the activity, so every fragment in that activity shares this view model and its
     * LiveData.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(GuardGroupViewModel::class.java)
    }

    /**
     * Lazy, so it is first built in initView, after onCreate has restored groupType; each callback
     * receives a pfid.
     */
    private val guardGroupAdapter by lazy {
        GuardGroupAdapter(groupType, { showRenewMenu(it) }, { subscribeGuard(it) }, { showDeleteConfirm(it) })
    }

    override fun attachLayoutId() = R.layout.fragment_guard_group


    /**
     * refresh true shows the loading overlay first, while false reloads quietly, as after an
     * action or a footer pull.
     */
    override fun fetchPageData(refresh: Boolean) {
        super.fetchPageData(refresh)
        if (refresh) {
            guard_group_list.showLoading(null)
        }
        if (groupType == GuardGroupType.JoinedGuardGroup) {
            viewModel.loadGroupListOne()
        } else {
            viewModel.loadGroupListTwo()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        guard_group_list.run {
            setCanPullDown(true)
            setCanPullUp(true)
            setLayoutManager(LinearLayoutManager(this@GuardGroupFragment.context))
            setAdapter(guardGroupAdapter)
            setOnRefreshListener(object : PullBaseView.OnRefreshListener {
                override fun onHeaderRefresh() {
                    fetchPageData(true)
                }

                override fun onFooterRefresh() {
                    fetchPageData(false)
                }

            })
        }
        // Taps do nothing until the list has loaded; then a set badge or a totalCount of 5 or
        // fewer shows a toast, while a totalCount of 6 with isBadgeSet 0 opens GuardBadgeActivity.
        if (groupType == GuardGroupType.MyGuardGroupUser) {
            guard_badge_setup.setVisible(true)
            guard_badge_setup.setOnClickListener {
                val groupList = viewModel.groupListTwo.value
                if (groupList != null) {
                    if (groupList.isBadgeSet == 1) {
                        ToastUtil.showToastRes(R.string.guard_badge_setup_already)
                    } else if (groupList.totalCount <= 5) {
                        ToastUtil.showToastRes(R.string.guard_badge_setup_limit)
                    } else {
                        startActivityForResult(Intent(context, GuardBadgeActivity::class.java), requestCode)
                    }
                }
            }
        }
        // The load starts before the observers are attached, but LiveData hands its latest value
        // to an observer added later, so an early result still reaches the list.
        fetchPageData(true)
        when (groupType) {
            GuardGroupType.JoinedGuardGroup -> {
                viewModel.groupListOne.observe(this, Observer {
                    // A null guardList becomes an empty list, so emptyCheck can show the empty
                    // state.
                    guardGroupAdapter.updateGroups(it.guardList ?: emptyList())
                    guard_group_list.run {
                        hideLoading()
                        refreshComplete()
                        emptyCheck(null)
                    }
                })
                viewModel.listOneError.observe(this, Observer {
                    guard_group_list.updateApiError(it)
                })
                viewModel.turnGuardSuccess.observe(this, Observer {
                    ToastUtil.showToast(it)
                    // Reloads without the loading overlay so the current rows stay visible.
                    fetchPageData(false)
                })
                viewModel.turnGuardError.observe(this, Observer {
                    ToastUtil.showToast(it)
                })
                viewModel.deleteSuccess.observe(this, Observer {
                    ToastUtil.showToast(it)
                    fetchPageData(false)
                })
                viewModel.deleteError.observe(this, Observer {
                    ToastUtil.showToast(it)
                })
            }
            GuardGroupType.MyGuardGroupUser -> {
                viewModel.groupListTwo.observe(this, Observer {
                    guardGroupAdapter.updateGroups(it.guardList ?: emptyList())
                    guard_group_list.run {
                        hideLoading()
                        refreshComplete()
                        emptyCheck(null)
                    }
                })
                viewModel.listTwoError.observe(this, Observer {
                    guard_group_list.updateApiError(it)
                })
            }
        }
    }

    /**
     * Matched in onActivityResult to recognise the return from the badge page.
     */
    private val requestCode = 1000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The parameter shadows the field, so this.requestCode is needed to compare against the
        // code used when starting the badge page.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            fetchPageData(false)
        }
    }

    // Set after opening the subscribe page so the list reloads when the user comes back
    private var pendingRefresh = false

    /**
     * The subscribe page returns no result, so this flag triggers a single quiet reload on the
     * next resume.
     */
    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false
            fetchPageData(false)
        }
    }

    /**
     * Appends the pfid to the configured URL, so "…?a=1" with pfid "abc" becomes
     * "…?a=1&anchor_pfid=abc"; it does nothing when no URL is configured.
     */
    private fun subscribeGuard(pfid: String) {
        val subscribeGuardUrl = AppBootstrap.globalConfig.html?.getSubscribeGuardUrl()
        if (subscribeGuardUrl.isNullOrEmpty()) return
        activity?.run {
            val actionEntity = ActionEntity()
            actionEntity.id = ActionCodes.actionCode1
            // The WebIntent is built through its declared no-arg constructor with access forced,
            // which works even if that constructor is not public.
            val constructor: Constructor<WebIntent> = WebIntent::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val webIntent = constructor.newInstance()
            actionEntity.param = webIntent
            webIntent.url = "$subscribeGuardUrl&anchor_pfid=$pfid"
            webIntent.jsTitleBarValue = 1
            AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, actionEntity)
        }
        // Set even when the fragment has no activity and nothing was opened.
        pendingRefresh = true
    }

    private fun showRenewMenu(pfid: String) {
        // The renew item passes 1 and the close item 0 to turnGuard; results come back through
        // turnGuardSuccess and turnGuardError.
        val items = mutableListOf(ActionMenuItem(context.getString(R.string.guard_group_node_renew)) {
            viewModel.turnGuard(pfid, 1)
        }, ActionMenuItem(context.getString(R.string.guard_group_renew_close)) {
            viewModel.turnGuard(pfid, 0)
        })
        ActionSheetDialog(items).show(childFragmentManager, ActionSheetDialog::class.java.name)
    }

    private fun showDeleteConfirm(pfid: String) {
        CommonAlertDialog.Builder()
                .withTitle(context.getString(R.string.general_soft_reminder_title))
                .withContent(context.getString(R.string.guard_group_delete_confirm))
                .withConfirmCallback(context.getString(R.string.btn_sure)) {
                    // Only confirming deletes; the outcome arrives through the deleteSuccess and
                    // deleteError observers.
                    viewModel.deleteExpired(pfid)
                }
                .withCancelCallback(context.getString(R.string.btn_cancel)) {
                    true
                }.build()
                .show(childFragmentManager, CommonAlertDialog::class.java.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Shows the paged list of visitors to the current user, with a totals header on the first page and
 * a flag on the newest visitors. fetchPageData asks the activity-scoped view model for a page;
 * results arrive through visitRecordEvent and are turned into rows by showRecordInfo, while
 * apiErrMsg reports failures. pageIndex is reset on refresh and otherwise taken from each
 * response. A response carrying an action with a non-zero id puts a full-size overlay in place of
 * the list, and the list reloads on resume while that holds.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseRvFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.PreferenceKeys
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_ui.home.beans.EmptyPlaceEntity
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import com.belraren.xcy.usercenter.beans.VisitRecordInfo
import com.belraren.xcy.usercenter.beans.VisitTotalRecord
import com.belraren.xcy.usercenter.view.VisitRecordItemView
import com.belraren.xcy.usercenter.view.VisitRecordNoVipView

class VisitRecordFragment : BaseRvFragment() {

    private var noVipView: VisitRecordNoVipView? = null
    /**
     * Number of visitors to mark as new; read from preferences in initView, cleared on pull-down
     * refresh and reset in storage when the view is destroyed.
     */
    private var newAddCount: Int = 0
    /**
     * Scoped to the activity, so the view model and its last event outlive this fragment's view.
     */
    private val viewModel: CommFragmentViewModel by lazy {
        ViewModelProvider(requireActivity())[CommFragmentViewModel::class.java]
    }
    private var pageIndex = 1
    override fun fetchPageData(refresh: Boolean) {
        super.fetchPageData(refresh)
        recyclerViewSupport.showLoading()
        if (refresh) {
            pageIndex = 1
        }
        // Refresh requests page 1; loading more requests the page after the last one received, 30
        // records each. After page 2 arrives, a pull-up asks for page 3.
        viewModel.loadVisitRecords(if (refresh) pageIndex else pageIndex + 1, 30)
    }

    override fun initView(view: View) {
        super.initView(view)
        newAddCount = VoiceSettings.getInt(context, VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VISITOR_NEW_ADD_KEY))
        recyclerViewSupport.setCanPullDown(true)
        recyclerViewSupport.setCanPullUp(true)
        recyclerView?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
            override fun onHeaderRefresh() {
                // Clearing the count before refreshing means a pulled-down list marks no row as
                // new.
                newAddCount = 0
                fetchPageData(true)
            }

            override fun onFooterRefresh() {
                fetchPageData(false)
            }

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.visitRecordEvent.observe(viewLifecycleOwner, Observer<VisitRecordInfo> {
            showRecordInfo(it)
        })
        viewModel.apiErrMsg.observe(viewLifecycleOwner, Observer<String> {
            // An error must also end the header refresh indicator, which otherwise only
            // showRecordInfo ends.
            recyclerViewSupport.updateApiError(it)
            recyclerViewSupport.onHeaderRefreshComplete()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The stored count goes back to 0 on leaving, so visitors already shown are not flagged as
        // new on the next open.
        VoiceSettings.putValue(context, VoiceSettings.appendUserSuffix(PreferenceKeys.CENTER_VISITOR_NEW_ADD_KEY), 0)
    }

    override fun onResume() {
        super.onResume()
        val event = viewModel.visitRecordEvent.value
        // Reloads only when the last event held an action with a non-zero id, the case in which
        // updateNoVipView shows the overlay, so that state is checked again on return.
        if (event != null && event.action?.takeIf { it.id != 0 } != null) {
            fetchPageData(true)
        }
    }

    private fun showRecordInfo(recordInfo: VisitRecordInfo) {
        recyclerViewSupport?.onHeaderRefreshComplete()
        recyclerViewSupport?.setCanPullUp(!recordInfo.noHasMore())
        // pageIndex follows the server's pindex, so the next pull-up asks for pindex + 1.
        pageIndex = recordInfo.pindex
        // A pindex of 0 or 1 counts as the first page: it gets the header row and no offset when
        // marking new visitors.
        val needHeader = recordInfo.pindex == 0 || pageIndex == 1
        var recordList: ArrayList<BaseRvItemInfo> = arrayListOf()
        var records = recordInfo.list
        updateNoVipView(records, recordInfo.action, recordInfo.numSeason)
        if (needHeader) {
            val totalRecord = VisitTotalRecord(recordInfo.numDay, recordInfo.numSeason)
            recordList.add(BaseRvItemInfo(totalRecord, -107))
        }
        if (!records.isNullOrEmpty()) {
            for (i in records.indices) {
                // the first newAddCount visitors across the loaded pages are flagged as new
                if (newAddCount > 0) {
                    // On the first page rows below newAddCount are marked, and the count drops to
                    // 0 once i reaches it, so later pages mark nothing. With a count of 5, rows 0
                    // to 4 are marked and the count is zeroed at row 5.
                    if (needHeader) {
                        records[i].newAdd = i < newAddCount
                        if (i >= newAddCount) {
                            newAddCount = 0
                        }
                    } else {
                        // On later pages infos.size - 1 is taken as the rows already shown,
                        // excluding the header. With a count of 35 and a first page of 30, page 2
                        // marks 35 - 30 = 5 rows; coerceAtLeast keeps the limit from going
                        // negative.
                        records[i].newAdd = i < (newAddCount - (recyclerViewSupport.infos.size - 1)).coerceAtLeast(0)
                    }
                }
                val userItemInfoBean = records[i]
                val item = BaseRvItemInfo(userItemInfoBean, VisitRecordItemView::class.java)
                recordList.add(item)
            }
        } else if (needHeader) {
            // On the first page, an empty or null list shows a placeholder row with view type -105 instead.
            var emptyView = EmptyPlaceEntity(resources.getString(R.string.visit_empty_tips), false)
            recordList.add(BaseRvItemInfo(emptyView, -105))
        }
        recyclerViewSupport?.updateData(recordList, needHeader)
        recyclerViewSupport.emptyCheck(null)
    }

    private fun updateNoVipView(list: List<UserItemInfoBean>?, action: ActionEntity?, seasonCnt: Int) {
        // A null action or an id of 0 hides the overlay, if it exists, and shows the list again.
        if (action != null && action.id != 0) {
            // The overlay is created and added to rl_body once, on first need, filling the parent;
            // later calls only rebind it.
            if (noVipView == null) {
                noVipView = VisitRecordNoVipView(context)
                rl_body.addView(noVipView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            noVipView?.bindVisitors(list, action, seasonCnt)
            noVipView?.setVisible(true)
            recyclerView.setVisible(false)
        } else {
            noVipView?.setVisible(false)
            recyclerView.setVisible(true)
        }
    }
}

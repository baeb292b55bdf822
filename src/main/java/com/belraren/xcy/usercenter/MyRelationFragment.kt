/*
 * Shows one paged list of user relations (fans, follows, friends, visit records or blacklist,
 * chosen by listData.type) and lets the user follow, unfollow or change blacklisting from each
 * row. fetchPageData asks the view model for a page of 30 rows. The LiveData result comes back
 * through updatePage, which wraps each bean as a row item and hands the rows to
 * recyclerViewSupport. Row actions go through followUser to the view model, and the result events
 * patch the matching row in place. pageIndex is shared: refresh resets it, and each arriving page
 * sets it from the server's pindex.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.BaseRvFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.beans.CommonListData
import com.belraren.xcy.usercenter.beans.FollowResult
import com.belraren.xcy.usercenter.beans.PullBlackResult
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import com.belraren.xcy.usercenter.view.FansFollowFriendItemView
import com.belraren.xcy.usercenter.view.listener.FollowListener

/**
 * listData comes in through the constructor, so it is lost when the system re-creates the
 * fragment; onCreate and onSaveInstanceState carry it across as JSON.
 */
class MyRelationFragment(private var listData: CommonListData = CommonListData()) : BaseRvFragment() {


  private val viewModel: CommFragmentViewModel by lazy {
    ViewModelProvider(this)[CommFragmentViewModel::class.java]
  }

  private var pageIndex = 1
  /**
   * Copied once here and copied again in onCreate after a restore, so every branch below reads the
   * restored type.
   */
  private var listType: Int = listData.type

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Re-created by the system, the fragment gets back the list it showed (saved below).
    savedInstanceState?.getString("intentJsonParam")?.let {
      listData = Gson().fromJson(it, CommonListData::class.java)
      listType = listData.type
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Uses the same key that onCreate reads back.
    outState.putString("intentJsonParam", Gson().toJson(listData))
  }


  override fun fetchPageData(refresh: Boolean) {
    super.fetchPageData(refresh)
    recyclerViewSupport.showLoading()
    if (refresh) {
      pageIndex = 1
    }
    // Load-more asks for the page after the last one received. For example, after page 2 arrived
    // it requests 3. pageIndex itself only moves when updatePage gets the response.
    val page = if (refresh) pageIndex else pageIndex + 1
    when (listType) {
      // A null pfid is sent as an empty string.
      CommonListData.TYPE_FANS ->
        viewModel.loadFans(listData.pfid ?: "", page, 30)
      CommonListData.TYPE_FOLLOW ->
        viewModel.loadFollows(listData.pfid ?: "", page, 30)
      CommonListData.TYPE_FRIEND ->
        viewModel.loadFriends(listData.pfid ?: "", page, 30)
      // Visit records and blacklist take no pfid.
      CommonListData.TYPE_LOOKED ->
        viewModel.loadVisitRecords(page, 30)
      CommonListData.TYPE_BLACK ->
        viewModel.loadBlacklist(page, 30)
    }
  }


  override fun initView(view: View?) {
    super.initView(view)
    recyclerViewSupport.setCanPullDown(true)
    recyclerViewSupport.setCanPullUp(true)
    recyclerView?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
      override fun onHeaderRefresh() {
        fetchPageData(true)
      }

      override fun onFooterRefresh() {
        fetchPageData(false)
      }

    })
  }


  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // All observers are tied to the view lifecycle, so they stop when the view is destroyed. They
    // are registered before the first fetch at the end of this method.
    viewModel.listData.observe(this.viewLifecycleOwner, ::updatePage)
    //关注结果监听
    viewModel.getFollowEvent().observe(this.viewLifecycleOwner, ::updateFollowStatus)
    viewModel.getPullBlackEvent().observe(viewLifecycleOwner, ::updateBlackStatus)
    // On an API error, the pull-down spinner is also stopped so the list is not left refreshing.
    viewModel.apiErrMsg.observe(viewLifecycleOwner, {
      recyclerViewSupport.updateApiError(it)
      recyclerViewSupport.onHeaderRefreshComplete()
    })
    fetchPageData(true)
  }

  //更新同列表的状态
  private fun updateFollowStatus(result: FollowResult) {
    // No rows yet means there is nothing to patch.
    val infos = recyclerViewSupport?.infos ?: return
    for (i in infos.indices) {
      val baseRvItemInfo = infos[i]
      val info = baseRvItemInfo.data as? UserItemInfoBean ?: continue
      // Only the first row with the matching pfid is changed, because of the break below.
      if (info.pfid == result.pfid) {
        // Action 1 sets followStatus to 2 in the friend list and to 1 in the others. Action 2
        // resets it to 0. Any other action leaves the status alone, but the row is still redrawn.
        when (result.action) {
          1 -> {
            info.followStatus = if (listType == CommonListData.TYPE_FRIEND) 2 else 1
          }
          2 -> {
            info.followStatus = 0
          }
        }
        recyclerViewSupport.updateViewByPosition(i)
        break
      }
    }
  }

  //更新黑名单状态
  private fun updateBlackStatus(result: PullBlackResult) {
    val infos = recyclerViewSupport?.infos ?: return
    for (i in infos.indices) {
      val baseRvItemInfo = infos[i]
      val info = baseRvItemInfo.data as? UserItemInfoBean ?: continue
      if (info.pfid == result.pfid) {
        // The result's action value is stored as-is as the blacklist flag.
        info.inblacklist = result.action
        recyclerViewSupport.updateViewByPosition(i)
        break
      }
    }
  }


  private fun updatePage(head: PageHead<UserItemInfoBean>) {
    recyclerViewSupport?.onHeaderRefreshComplete()
    // Pull-up loading is turned off once the server reports no more pages.
    recyclerViewSupport?.setCanPullUp(!head.noHasMore())
    pageIndex = head.pindex
    val list = ArrayList<BaseRvItemInfo>()
    head.list?.forEach {
      // Each bean gets the list type and the address-list flag so the shared item view can render
      // it for this list.
      it.viewType = listType
      it.fromAddressList = listData.fromAddressList
      list.add(BaseRvItemInfo(it, FansFollowFriendItemView::class.java, object : FollowListener {
        override fun follow(pfid: String, action: Int) {
          followUser(pfid, action)
        }

      }))
    }
    // The flag is true only for a first page. pageIndex was just set to pindex, so this holds when
    // pindex is 0 or 1.
    recyclerViewSupport?.updateData(list, head.pindex == 0 || pageIndex == 1)

    // Only the follow list has its own empty text and image.
    if (listType == CommonListData.TYPE_FOLLOW) {
      recyclerViewSupport.emptyCheck(getString(R.string.follow_empty_tips), R.drawable.ic_follow_empty)
    } else {
      recyclerViewSupport.emptyCheck(null)
    }
  }

  private fun followUser(pfid: String, action: Int) {
    // In the blacklist, the row's action is forwarded as a blacklist change rather than a follow
    // change.
    if (listType == CommonListData.TYPE_BLACK) {
      viewModel.pullBlackUser(pfid, action)
    } else {
      // Action 2 clears the follow state (see updateFollowStatus), so it first asks for
      // confirmation. The grey first option has no handler, and only the second option sends the
      // request.
      if (action == 2) {
        val selectionList = arrayListOf<OptionSelectEntity>(
          OptionSelectEntity(getString(R.string.sure_cancel_follow), R.color.cl_999999),
          OptionSelectEntity(getString(R.string.btn_sure)) {
            viewModel.followRoom(pfid, action)
          }
        )
        val dialog = OptionSelectDialog.OptionSelectBuilder()
          .withItems(selectionList).build()
        dialog.show(childFragmentManager, OptionSelectDialog::class.java.name)
      } else {
        viewModel.followRoom(pfid, action)
      }
    }
  }

}

/*
 * Shows the make-friend room list in a pull-to-refresh RecyclerView backed by
 * CommFragmentViewModel. fetchPageData shows loading and asks the view model for rooms. Results
 * and errors come back through two LiveData observers registered in onActivityCreated. Every load
 * replaces the whole list, and both the data path and the error path end the header refresh.
 */
package com.belraren.xcy.usercenter

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseRvFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.belraren.xcy.usercenter.beans.MakeFriendRoomBean
import com.belraren.xcy.usercenter.view.FriendRoomItemView

class FriendRoomListFragment : BaseRvFragment() {
    private val viewModel: CommFragmentViewModel by lazy {
        ViewModelProvider(this).get(CommFragmentViewModel::class.java)
    }

    /**
     * This is reset to 1 on refresh, but loadFriendRooms is called without a page argument.
     */
    private var pageIndex = 1

    override fun fetchPageData(isRefresh: Boolean) {
        super.fetchPageData(isRefresh)
        recyclerViewSupport.showLoading()
        if (isRefresh) {
            pageIndex = 1
        }
        viewModel.loadFriendRooms()
    }

    override fun initView(view: View?) {
        super.initView(view)
        recyclerViewSupport.setCanPullDown(true)
        // Pull-up is off, so refreshing comes from pulling down. A footer refresh, if one fired,
        // would reload the same full list.
        recyclerViewSupport.setCanPullUp(false)
        getRecyclerView()?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
            override fun onFooterRefresh() {
                fetchPageData(false)
            }

            override fun onHeaderRefresh() {
                fetchPageData(true)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.makeFriendRoomEvent.observe(viewLifecycleOwner, Observer<List<MakeFriendRoomBean>> { data ->
            renderList(data)
        })

        // On failure the message goes to the list support, and the pull-down spinner stops so the
        // user can pull again.
        viewModel.apiErrMsg.observe(viewLifecycleOwner, Observer<String> {
            recyclerViewSupport.updateApiError(it)
            recyclerViewSupport.onHeaderRefreshComplete()
        })

        // The first load runs after both observers are attached, with isRefresh true so pageIndex
        // starts at 1.
        fetchPageData(true)
    }

    private fun renderList(friendList: List<MakeFriendRoomBean>?) {
        recyclerViewSupport?.onHeaderRefreshComplete()
        val itemList = ArrayList<BaseRvItemInfo>()
        // A null list leaves itemList empty. Each bean is rendered by FriendRoomItemView.
        friendList?.forEach { bean ->
            itemList.add(BaseRvItemInfo(bean, FriendRoomItemView::class.java))
        }
        recyclerViewSupport?.updateData(itemList, true)
        recyclerViewSupport.emptyCheck(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

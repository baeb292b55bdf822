/*
 * Shows a pull-to-refresh list of followed content, and falls back to recommended items under an
 * empty-state tip when the follow list is empty. initBaseContent sets up the list and its refresh
 * listener, then binds MainViewModel, whose followData and apiErrMsg LiveData drive every list
 * update. loadPage asks the view model for a page. The observer then stores the returned pindex as
 * pageIndex, and the next footer load builds on that value.
 */
package com.belraren.xcy.home

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_voice_ui.home.beans.EmptyPlaceEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.HomeFollowEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.belraren.xcy.R

class FollowActivity : BaseActivity() {
    private var viewModel: MainViewModel? = null
    /**
     * 列表支持库
     */
    var recyclerViewSupport: RecyclerViewSupport? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_follow)
    }

    override fun initBaseContent() {
        super.initBaseContent()

        setTitle(getString(R.string.title_follow))

        recyclerViewSupport = RecyclerViewSupport(supportFragmentManager, findViewById<PullRecyclerView>(R.id.pullRecyclerView), null)
        recyclerViewSupport?.setCanPullDown(true)
        // Pull-up starts disabled and is turned on only after a response reports that more data
        // exists.
        recyclerViewSupport?.setCanPullUp(false)
        recyclerViewSupport?.recyclerView?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
            override fun onFooterRefresh() {
                loadPage(false)
            }

            override fun onHeaderRefresh() {
                loadPage(true)
            }
        })

        bindViewModel()
    }

    private fun bindViewModel(){
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        // Follow items come first. A null or empty list falls through the elvis to recommend, so
        // an empty list with three recommendations gives four rows, with the tip placeholder at
        // the top. If both are null or empty, items is null, the list keeps its old rows and only
        // emptyCheck runs.
        viewModel?.followData?.observe(this, Observer<HomeFollowEntity<MixBlockData>> {
            recyclerViewSupport?.onHeaderRefreshComplete()
            recyclerViewSupport?.setCanPullUp(!it.noHasMore())
            // pageIndex now equals pindex, so the replace flag below is true for pindex 0 or 1. A
            // response with pindex 2 is appended to the existing rows.
            pageIndex = it.pindex

            var items = it.list?.let { listItems ->
                if (listItems.isNotEmpty()) {
                    arrayListOf<BaseRvItemInfo>().apply {
                        listItems.forEach {
                            add(BaseRvItemInfo(it, 104))
                        }
                    }
                } else {
                    null
                }
            } ?: it.recommend?.let { recommendItems ->
                if (recommendItems.isNotEmpty()) {
                    arrayListOf<BaseRvItemInfo>().apply {
                        add(
                                BaseRvItemInfo(
                                        EmptyPlaceEntity(
                                                getString(R.string.follow_empty_tips),
                                                true
                                        ), -105
                                )
                        )
                        recommendItems.forEach {
                            add(BaseRvItemInfo(it, 104))
                        }
                    }
                } else {
                    null
                }
            }
            items?.let { list ->
                recyclerViewSupport?.updateData(list,  it.pindex == 0 || pageIndex == 1)
            }
            // A pindex of 0 is also treated as having no more data.
            recyclerViewSupport?.setNoMoreData(it.noHasMore() || it.pindex == 0)

            recyclerViewSupport?.emptyCheck(getString(R.string.follow_empty_tips), R.drawable.ic_follow_empty)
        })

        // An error ends the header refresh just as a success does, so the pull indicator does not
        // stay open.
        viewModel?.apiErrMsg?.observe(this, Observer<String> {
            recyclerViewSupport?.onHeaderRefreshComplete()
            recyclerViewSupport?.updateApiError(it)
        })

        loadPage(true)
    }

    fun loadPage(refresh: Boolean) {
        recyclerViewSupport?.showLoading()
        // A refresh resets to page 1, while a footer load asks for pageIndex + 1 (for example, 2
        // gives page 3), with 20 items per page. pageIndex moves forward only when a response
        // arrives, so a second footer load made before that requests the same page again.
        if (refresh) {
            pageIndex = 1
        }
        viewModel?.loadFollowPage(if (refresh) pageIndex else pageIndex + 1, 20)
    }

    private var pageIndex = 1
}

/*
 * Lets the user search for other users by keyword, page through the results and follow or unfollow
 * them from the list. A search typed on the keyboard goes through searchKeyWord, which stores the
 * lowercased key and the page and asks the shared view model for results. Results come back
 * through userItemPage and handleSearchResult turns them into list rows, whose follow taps route
 * back through followHandle. Follow outcomes arrive on followResult and patch only the matching
 * row, while apiErrMsg clears the loading state. pageIndex and searching are shared between the
 * request path and these observers, so paging relies on them staying in step.
 */
package com.belraren.xcy.im

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.belraren.xcy.R
import com.belraren.xcy.usercenter.UserCenterViewModel
import com.belraren.xcy.usercenter.beans.FollowResult
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import com.belraren.xcy.usercenter.view.FansFollowFriendItemView
import com.belraren.xcy.usercenter.view.listener.FollowListener

class AddFriendActivity:BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this, UserCenterViewModel.Companion.ViewModelFactory()
        ).get(UserCenterViewModel::class.java)
    }

    /**
     * The page last requested or received, starting at 1; each result overwrites it with the
     * server's pindex.
     */
    var pageIndex = 1
    // True while a search request is in flight, so only its failure steps pageIndex back.
    private var searching = false
    var curSearchKey :String ?= null
    var recyclerViewSupport: RecyclerViewSupport? = null

    private fun followHandle(pfid :String,action : Int) {
        // action 2 cancels a follow and asks for confirmation first
        if (action == 2) {
            val message = getString(R.string.sure_cancel_follow)
            val confirm = getString(R.string.btn_sure)
            // The first item only shows the question in grey and is built without an action; only
            // the second item sends the unfollow to followRoom.
            val items = arrayListOf(
                OptionSelectEntity(message, R.color.cl_999999),
                OptionSelectEntity(confirm) { viewModel.followRoom(pfid,action) })
            val confirmDialog = OptionSelectDialog.OptionSelectBuilder()
                .withItems(items)
                .build()
            confirmDialog.show(supportFragmentManager, OptionSelectDialog::class.java.name)
        } else {
            viewModel.followRoom(pfid,action)
        }
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun isOpenImmersive(): Boolean {
        return true
    }

    override fun initBaseContent() {
        super.initBaseContent()
        // Paging is driven only by the footer: pull-down stays off, and pull-up stays off until a
        // result reports more pages.
        val support = RecyclerViewSupport(supportFragmentManager, findViewById<PullRecyclerView>(R.id.pullRecyclerView), null)
        support.setCanPullDown(false)
        support.setCanPullUp(false)
        support.recyclerView?.setOnRefreshListener(object : PullBaseView.OnRefreshListener{
            override fun onHeaderRefresh() {
            }

            override fun onFooterRefresh() {
                // pageIndex is raised before the request goes out; if the request fails, the
                // apiErrMsg observer lowers it again, and an empty key is ignored by
                // searchKeyWord.
                searchKeyWord(curSearchKey?:"",++pageIndex)
            }

        })
        recyclerViewSupport = support
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<DelEditText>(R.id.activity_search_content_et).setOnEditorActionListener(object
            : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The untrimmed text is checked here, so input made only of spaces gets past
                    // this toast and is then dropped without a message by searchKeyWord's trim
                    // check.
                    if (findViewById<DelEditText>(R.id.activity_search_content_et).text.toString().isEmpty()) {
                        ToastUtil.showToastRes(R.string.search_content_isempty)
                    } else {
                        searchKeyWord(findViewById<DelEditText>(R.id.activity_search_content_et).text.toString().trim())
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false
            }
        })

        viewModel.userItemPage.observe(this, Observer {
            handleSearchResult(it)
        })

        viewModel.followResult.observe(this, Observer {
            handleFollowClickUI(it)
        })

        viewModel.apiErrMsg.observe(this, Observer {
            recyclerViewSupport?.updateApiError(it)
            // A first-page error does not touch the footer or pageIndex, because a first page is
            // not loaded through a pull-up.
            if(pageIndex > 1){
                recyclerViewSupport?.onFooterRefreshComplete()
                // Step back so the next pull-up asks for the page that failed.
                if (searching) pageIndex--
            }
            searching = false
            ToastUtil.showToast(it)
        })

    }

    /**
     * index defaults to 1 for a fresh search, which clears the list before loading; for example
     * "Bob" is stored as "bob" and sent with page 1, while a pull-up sends the same stored key
     * with the next page.
     */
    fun searchKeyWord(key: String, index: Int = 1) {
        if (key.trim().isEmpty()) return
        KeyboardUtils.hideKeyboard(this)
        curSearchKey = key.toLowerCase()
        if (index == 1) {
            recyclerViewSupport?.infos?.clear()
            recyclerViewSupport?.updateView()
        }
        pageIndex = index
        recyclerViewSupport?.showLoading()
        searching = true
        // curSearchKey was set a few lines above, so the non-null assertion holds here.
        viewModel.searchUsers(curSearchKey!!,index)
    }

    /**
     * Finds the first row whose user has the result's pfid and sets followStatus to 1 for action 1
     * or to 0 for action 2, leaving it alone for any other action. Only that row is redrawn, and
     * nothing is redrawn if no row matches.
     */
    private fun handleFollowClickUI(followInfo: FollowResult) {
        var pos = -1
        recyclerViewSupport?.infos?.let {
            for (i in 0 until it.size) {
                val item = it[i].data
                if (item is UserItemInfoBean) {
                    if (item.pfid == followInfo.pfid) {
                        pos = i
                        when (followInfo.action) {
                            1 -> {
                                item.followStatus = 1
                            }
                            2 -> {
                                item.followStatus = 0
                            }
                        }
                        break
                    }
                }
            }
            if (pos != -1) {
                recyclerViewSupport?.updateViewByPosition(pos)
            }
        }

    }

    /**
     * Whether the page is the first one is passed to updateData along with the new rows. A null or
     * empty list adds no rows, but pull-up and the empty-list check are still updated.
     */
    private fun handleSearchResult(userItemPage: PageHead<UserItemInfoBean>) {
        searching = false
        pageIndex = userItemPage.pindex
        recyclerViewSupport?.onFooterRefreshComplete()
        userItemPage.list?.let {
            if(it.isNotEmpty()) {
                var infos  = arrayListOf<BaseRvItemInfo>()
                for (item in it) {
                    item.viewType = 1
                    infos.add(
                        BaseRvItemInfo(item, FansFollowFriendItemView::class.java,object :
                            FollowListener {
                            override fun follow(pfid: String, action: Int) {
                                followHandle(pfid,action)

                            }
                        }))
                }
                recyclerViewSupport?.updateData(infos,userItemPage.pindex == 1)

            }
        }

        // For example, pindex 2 of pnum 3 keeps pull-up on, while pindex 3 of 3 turns it off.
        recyclerViewSupport?.setCanPullUp(userItemPage.pindex < userItemPage.pnum)
        recyclerViewSupport?.emptyCheck(getString(R.string.search_result_empty))
    }

}

/*
 * Searches users by keyword and switches between a grid of saved search history and a paged result
 * list. A typed or tapped keyword goes to searchKeyWord, which lowercases it and moves it to the
 * front of searchHistory. It then asks RoomRepository.searchUser for a page and passes the rows to
 * recyclerViewSupport as BlockComUserView items. The history is kept as a Gson JSON array in
 * VoiceSettings under a key suffixed with the user id: toggleHistoryView saves it when results
 * show and reloads it when history shows, and clearSearchHistory empties it. Pressing back while
 * results are visible goes back to the history instead of closing the screen.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.c.BaseListAdapter
import com.zaldanex.allclass.lib_basecore.c.CommonViewHolder
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.DelEditText
import com.zaldanex.allclass.lib_basecore.view.NoScrollGridView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.home.view.BlockComUserView
import com.zaldanex.allclass.lib_voice_ui.R
import io.reactivex.disposables.CompositeDisposable

class SearchActivity : BaseActivity() {
    var recyclerViewSupport: RecyclerViewSupport? = null
    var historyAdapter: BaseListAdapter<String>? = null
    /**
     * Lowercased key of the latest search, reused when the footer loads the next page.
     */
    var curSearchKey: String? = null
    /**
     * Most recent search first, trimmed to 10 entries by searchKeyWord.
     */
    var searchHistory = arrayListOf<String>()
    var pageIndex = 1
    /**
     * Holds the in-flight search requests; new first-page searches clear it and onDestroy disposes
     * it.
     */
    var disposables: CompositeDisposable? = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
    }

    override fun initBaseContent() {
        super.initBaseContent()
        val recyclerViewSupport = RecyclerViewSupport(
            supportFragmentManager,
            findViewById(R.id.pullRecyclerView),
            null
        )
        this.recyclerViewSupport = recyclerViewSupport
        // Both pull gestures start off; only a search response turns pull-up back on, when more
        // pages remain.
        recyclerViewSupport.setCanPullDown(false)
        recyclerViewSupport.setCanPullUp(false)
        recyclerViewSupport.recyclerView?.setOnRefreshListener(
            object : PullBaseView.OnRefreshListener {
                override fun onHeaderRefresh() {
                }

                override fun onFooterRefresh() {
                    val searchKey = curSearchKey ?: ""
                    // The pre-increment asks for the page after the current one, so page 2 follows
                    // page 1.
                    searchKeyWord(searchKey, ++pageIndex)
                }
            }
        )
        historyAdapter = object : BaseListAdapter<String>(this, R.layout.item_search_layout) {
            override fun convert(helper: CommonViewHolder, item: String, position: Int) {
                val tv_search_item =
                    helper.getView(R.id.tv_search_item) as TextView
                tv_search_item.text = item
                tv_search_item.setOnClickListener {
                    // Tapping a history entry searches its text again from page 1.
                    searchKeyWord(tv_search_item.text as String)
                }
            }
        }
        val ggHistory =
            findViewById<NoScrollGridView>(R.id.gg_history_list)
        ggHistory.adapter = historyAdapter

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            finish()
        }
        // Returning false keeps the editor's default action handling. The empty check runs before
        // trimming, so a blank-only entry gets past it and is then dropped by searchKeyWord.
        findViewById<DelEditText>(R.id.activity_search_content_et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val delEditText =
                    findViewById<DelEditText>(R.id.activity_search_content_et)
                val str = delEditText.text.toString()
                //发送搜索请求
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.showToastRes(R.string.search_content_isempty)
                } else {
                    searchKeyWord(
                        delEditText.text.toString()
                            .trim())
                }
            }
            false
        }
        findViewById<TextView>(R.id.tv_history_clear).setOnClickListener {
            CommonAlertDialog.Builder()
                .withTitle(getString(R.string.general_reminder_title))
                .withContent(getString(R.string.search_clear_tip_des))
                .withCancelCallback(getString(R.string.btn_cancel)) {
                    // Cancel only closes the dialog; confirm wipes the stored history.
                    return@withCancelCallback true
                }
                .withConfirmCallback(getString(R.string.btn_sure)) {
                    clearSearchHistory()
                }.build().show(
                    supportFragmentManager,
                    CommonAlertDialog::class.java.name
                )
        }
        // Starts in history mode, which loads the stored list.
        toggleHistoryView(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val llSearchResult = findViewById<LinearLayout>(R.id.llSearchResult)
            if (llSearchResult.visibility == View.VISIBLE) {
                toggleHistoryView(true)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Saves an empty JSON array under the same user-suffixed key, hides the clear button and
     * empties the grid.
     */
    private fun clearSearchHistory() {
        searchHistory.clear()
        val key: String = AuthSession.suffixWithUserId("key_search_history")
        val gson = Gson()
        val json = gson.toJson(searchHistory) ?: gson.toJson(Any())
        VoiceSettings.putValue(this, key, json)
        findViewById<TextView>(R.id.tv_history_clear).setVisible(searchHistory.size > 0)
        historyAdapter?.updateItems(searchHistory, true)
    }

    fun searchKeyWord(
        key: String,
        pageIndex: Int = 1
    ) {
        if (key.trim().isEmpty()) return
        KeyboardUtils.hideKeyboard(this)
        curSearchKey = key.toLowerCase()
        // Page 1 means a new search, so pending requests are cancelled and old rows removed before
        // new ones arrive.
        if (pageIndex == 1) {
            disposables?.clear()
            recyclerViewSupport?.infos?.clear()
            recyclerViewSupport?.updateView()
        }
        this.pageIndex = pageIndex

        // Moves a repeated key to the front instead of adding a copy; with history [b, a, c],
        // searching "A" gives [a, b, c].
        val keyIndex = searchHistory.indexOf(curSearchKey!!)
        if (keyIndex >= 0) {
            searchHistory.removeAt(keyIndex)
        }
        searchHistory.add(0, curSearchKey?.toLowerCase()!!)
        // Each call adds one entry, so dropping the last one keeps a 10-entry list at 10.
        if (searchHistory.size > 10) {
            searchHistory.removeAt(searchHistory.size - 1)
        }
        // Switching views also saves the updated history.
        toggleHistoryView(false)
        recyclerViewSupport?.showLoading()

        disposables?.add(
            RoomRepository
                .searchUser(curSearchKey!!, pageIndex)
                .subscribe({
                    // The page number from the server replaces the local counter.
                    this@SearchActivity.pageIndex = it.pindex
                    recyclerViewSupport?.onFooterRefreshComplete()
                    if (it.list.isNullOrEmpty().not()) {
                        val data = arrayListOf<BaseRvItemInfo>()
                        it.list?.forEach { item ->
                            data.add(BaseRvItemInfo(item, BlockComUserView::class.java))
                        }
                        // Each item is wrapped with BlockComUserView as its view class, and the
                        // flag is true only for page 1.
                        recyclerViewSupport?.updateData(data, it.pindex == 1)
                        findViewById<TextView>(R.id.tvResultTitle).setVisible(true)
                    }
                    // Pull-up stays on while pindex < pnum; at page 2 of 3 more can load, and at
                    // page 3 of 3 the list is marked as having no more data.
                    recyclerViewSupport?.setCanPullUp(it.pindex < it.pnum)
                    recyclerViewSupport?.setNoMoreData(it.pindex >= it.pnum)
                    // Runs after every response, so an empty first page shows the empty-search
                    // text and icon.
                    recyclerViewSupport?.emptyCheck(
                        getString(R.string.search_result_empty),
                        R.drawable.ic_search_empty
                    )
                }, {
                    // On a failed next-page load, the page counter is rolled back and the footer
                    // spinner stopped before the error message is shown.
                    if (this@SearchActivity.pageIndex > 1) {
                        this@SearchActivity.pageIndex = pageIndex - 1
                        recyclerViewSupport?.onFooterRefreshComplete()
                    }
                    recyclerViewSupport?.updateApiError(ErrorHelper.getErrorMessage(it))
                })
        )
    }

    /**
     * The subclass keeps the ArrayList<String> type so Gson can read the stored array back as a
     * list of strings.
     */
    private class SearchHistoryTypeToken : TypeToken<ArrayList<String>>() {
    }

    private fun toggleHistoryView(showSearchHistory: Boolean) {
        if (showSearchHistory) {
            val json = VoiceSettings.getString(this, AuthSession.suffixWithUserId("key_search_history"))
            val gson = Gson()
            val type = SearchHistoryTypeToken().type
            // Missing or malformed stored JSON gives null, which falls back to an empty list.
            val array = try {
                gson.fromJson<ArrayList<String>>(json, type)
            } catch (e: Exception) {
                null
            }
            searchHistory = array ?: arrayListOf()
            // The adapter may not exist yet if this runs before initBaseContent has created it.
            if (historyAdapter != null) {
                historyAdapter?.updateItems(searchHistory, true)
            }
            findViewById<LinearLayout>(R.id.ll_history_container).setVisible(
                searchHistory.isNotEmpty()
            )
            findViewById<LinearLayout>(R.id.llSearchResult).setVisible(false)
        } else {
            // Saving here makes every search store its history as soon as results are shown.
            val key: String = AuthSession.suffixWithUserId("key_search_history")
            val gson = Gson()
            val json = gson.toJson(searchHistory) ?: gson.toJson(Any())
            VoiceSettings.putValue(this, key, json)
            findViewById<TextView>(R.id.tv_history_clear).setVisible(searchHistory.size > 0)
            findViewById<LinearLayout>(R.id.ll_history_container).setVisible(false)
            findViewById<TextView>(R.id.tvResultTitle).setVisible(false)
            findViewById<LinearLayout>(R.id.llSearchResult).setVisible(true)
        }
    }
}

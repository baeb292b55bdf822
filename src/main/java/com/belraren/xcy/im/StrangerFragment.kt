/*
 * Lists the stranger conversations held by ConversationManager, newest first, under a header
 * showing the root user's nickname, a back button and a mark-all-read action. fetchPageData drives
 * the list: it keeps conversations whose user info reports a stranger that is not an official
 * account, sums their unread counts to enable the mark-all-read title, sorts, replaces the list
 * and then calls checkEmpty. packageDataToList and user-relation events both route back into
 * fetchPageData. The root item comes from the arguments written by the hosting activity.
 */
package com.belraren.xcy.im

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserRelationChange
import com.zaldanex.allclass.lib_voice_ui.home.beans.EmptyPlaceEntity
import com.belraren.xcy.R
import com.belraren.xcy.home.IMFragment
import com.belraren.xcy.home.view.ConversationUserView
import com.belraren.xcy.im.beans.UserSimpleEntity
import java.util.Collections
import java.util.Comparator

class StrangerFragment : IMFragment() {

    private var rootConversationItem: ConversationItem<UserSimpleEntity>? = null

    /**
     * Adds the empty placeholder only when no conversation's user info reports a stranger.
     * Returning from the inner run ends the check for that one item only, so the flag records
     * whether any match was seen.
     */
    override fun checkEmpty() {
        var noStranger = true
        ConversationManager.getInstance().conversations.run {
            forEach {
                ChatControl.getUserInfo(it)?.run {
                    if (isStrangerUser()) {
                        noStranger = false
                        return@run
                    }
                }
            }
        }
        if (noStranger) {
            recyclerViewSupport?.addItem(BaseRvItemInfo(EmptyPlaceEntity(getString(R.string.status_msg_empty), false), -105))
        }
    }

    override fun initData() {
        super.initData()
        // A parse failure is swallowed and leaves recoverItem null, so the title text stays
        // unchanged.
        var recoverItem: ConversationItem<UserSimpleEntity>? = null
        arguments?.run {
            getString("intentJsonParam")?.let {
                try {
                    recoverItem = Gson().fromJson<ConversationItem<UserSimpleEntity>>(it, object :
                        TypeToken<ConversationItem<UserSimpleEntity>>() {}.type)
                }catch (e:Exception){}
            }
        }
        rootConversationItem = recoverItem
        if(recoverItem != null){
            recoverItem?.user_info?.let {
                (findViewById(R.id.tv_fragmet_title) as TextView?)?.run {
                    text = it.nickname
                }
            }
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        recyclerViewSupport?.setCanPullDown(false)
        (findViewById(R.id.id_base_fragment_iv_back) as View?)?.run {
            setVisible(true)
            this.setOnClickListener {
                // Closes the host activity only while this fragment is visible.
                activity?.takeIf {
                    this@StrangerFragment.isVisible
                }?.finish()
            }
        }
        (findViewById(R.id.tv_fragmet_right_title) as TextView?)?.let { titleTv ->
            titleTv.text = getString(R.string.chat_setall_read)
            titleTv.setOnClickListener {
                ChatControl.readAllStrangerMsg()
            }
        }
    }

    override fun fetchPageData(refresh: Boolean) {
        val conversations = mutableListOf<ConversationItem<Any>>()
        // Example: stranger conversations with unread counts 2, 0 and 3 give 5, which enables the
        // mark-all-read title; a total of zero disables it.
        var totalUnReadNum = 0
        ConversationManager.getInstance().conversations?.run {
            forEach {
                ChatControl.getUserInfo(it)?.run {
                    if (isStrangerUser() && !isOfficialAccount()) {
                        conversations.add(it)
                        totalUnReadNum += it.unread
                    }
                }
            }
            // Skipped when the conversations list is null, which leaves the title's enabled state
            // as it was.
            updateRightTitleView(totalUnReadNum)
        }
        val list = arrayListOf<BaseRvItemInfo>()
        Collections.sort(conversations, SortComparator())
        conversations.forEach {
            list.add(BaseRvItemInfo(it, ConversationUserView::class.java))
        }
        // The whole list is replaced, and checkEmpty may then append the placeholder after it.
        recyclerViewSupport?.updateData(list, true)
        checkEmpty()
    }

    override fun packageDataToList() {
        fetchPageData(true)
    }

    override fun updateRightIcon() {}

    override fun updateRightTitleView(unreadNum: Int) {
        (findViewById(R.id.tv_fragmet_right_title) as TextView?)?.run {
            isEnabled = unreadNum > 0
        }
    }

    override fun userRelationChanged(uiEventUserRelationChange: UIEventUserRelationChange) {
        // Writes the new follow status into every matching user info, then refreshes at most once
        // so the stranger filter in fetchPageData sees the new status.
        var needRefresh = false
        ConversationManager.getInstance().run {
            conversations.forEach {
                ChatControl.getUserInfo(it)?.run {
                    if (userId == uiEventUserRelationChange.userId) {
                        needRefresh = true
                        follow_status = uiEventUserRelationChange.followStatus
                    }
                }
            }
        }
        if(needRefresh) fetchPageData(true)
    }

    override fun isStrangerContainer(): Boolean {
        return true
    }

    // newest conversation first
    class SortComparator:Comparator<ConversationItem<Any>>{
        /**
         * Sorts descending by ts using explicit comparisons, so timestamps 300, 100 and 200 come
         * out as 300, 200, 100, and no subtraction can overflow.
         */
        override fun compare(s1: ConversationItem<Any>, s2: ConversationItem<Any>): Int {
            return if(s1.ts>s2.ts) -1 else if(s1.ts<s2.ts) 1 else 0
        }
    }
}

package com.belraren.xcy.home

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserRelationChange
import com.zaldanex.allclass.lib_voice_ui.home.beans.EmptyPlaceEntity
import com.belraren.xcy.R
import com.belraren.xcy.home.view.ConversationUserView
import com.belraren.xcy.im.ChatControl
import com.belraren.xcy.im.beans.UserSimpleEntity
import com.belraren.xcy.im.event.EventUpdateUnreadMsgNum
import com.belraren.xcy.im.view.MsgMoreMenuView
import io.reactivex.disposables.CompositeDisposable

/**
 * 消息页: the conversations of ConversationManager, newest first. Conversations with strangers are
 * gathered in one stranger-box row (the stranger system account), which opens the stranger list.
 * StrangerFragment lists those stranger conversations with the same frame.
 */
open class IMFragment : BaseUiFragment() {

    var recyclerViewSupport: RecyclerViewSupport? = null
    private val disposables = CompositeDisposable()
    private var moreMenu: MsgMoreMenuView? = null

    override fun attachLayoutId(): Int = R.layout.fragment_im

    override fun initView(view: View?) {
        super.initView(view)
        recyclerViewSupport = RecyclerViewSupport(childFragmentManager, findViewById<PullRecyclerView>(R.id.pullRecyclerView), null)
        recyclerViewSupport?.setCanPullDown(true)
        recyclerViewSupport?.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
            override fun onHeaderRefresh() {
                fetchPageData(true)
                recyclerViewSupport?.onHeaderRefreshComplete()
            }

            override fun onFooterRefresh() {}
        })
        findViewById<TextView>(R.id.tv_fragmet_title)?.text = getString(R.string.tab_msg)
        updateRightIcon()
    }

    override fun initData() {
        super.initData()
        // Every change of the conversations (load, new message, read, delete) posts the unread
        // count, so the list is rebuilt on it.
        disposables.add(RxBus.subscribe(EventUpdateUnreadMsgNum::class) {
            packageDataToList()
        })
        disposables.add(RxBus.subscribe(UIEventUserRelationChange::class) {
            userRelationChanged(it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        moreMenu?.dismiss()
    }

    override fun fetchPageData(refresh: Boolean) {
        val list = mutableListOf<BaseRvItemInfo>()
        var strangerBox: ConversationItem<Any>? = null
        var totalUnReadNum = 0
        ConversationManager.getInstance().conversations.forEach {
            totalUnReadNum += it.unread
            // a conversation shows once its user is known (ConversationUserView needs user_info)
            val user = ChatControl.getUserInfo(it) ?: return@forEach
            if (user.isStrangerUser() && !user.isOfficialAccount()) {
                // The list is newest first, so the first stranger gives the box its time and text.
                val box = strangerBox ?: newStrangerBox(it).also { box ->
                    strangerBox = box
                    list.add(BaseRvItemInfo(box, ConversationUserView::class.java))
                }
                box.unread += it.unread
            } else {
                list.add(BaseRvItemInfo(it, ConversationUserView::class.java))
            }
        }
        updateRightTitleView(totalUnReadNum)
        recyclerViewSupport?.updateData(ArrayList(list), true)
        checkEmpty()
    }

    /**
     * The stranger-box row: the stranger system account, with the newest stranger message.
     */
    private fun newStrangerBox(newest: ConversationItem<Any>): ConversationItem<Any> {
        val strangerId = AppBootstrap.globalConfig.sys_account.stranger
        return ConversationItem<Any>().apply {
            pfid = strangerId
            ts = newest.ts
            msgContentText = newest.msgContentText
            user_info = Gson().fromJson(
                Gson().toJson(mapOf("pfid" to strangerId, "nickname" to getString(R.string.msg_stranger_box))),
                UserSimpleEntity::class.java
            )
        }
    }

    open fun packageDataToList() {
        fetchPageData(true)
    }

    open fun checkEmpty() {
        if (ConversationManager.getInstance().conversations.isEmpty()) {
            recyclerViewSupport?.addItem(BaseRvItemInfo(EmptyPlaceEntity(getString(R.string.status_msg_empty), false), -105))
        }
    }

    /**
     * The "more" icon opens the menu: add friend (27) or contacts (26).
     */
    open fun updateRightIcon() {
        findViewById<View>(R.id.iv_fragment_right_icon)?.run {
            setVisible(true)
            setOnClickListener { anchor ->
                val menu = moreMenu ?: MsgMoreMenuView(anchor.context).also { moreMenu = it }
                menu.callback = { which ->
                    val id = when (which) {
                        0 -> ActionCodes.actionCode27
                        1 -> ActionCodes.actionCode26
                        else -> null
                    }
                    if (id != null) {
                        AppLifecycleTracker.routeParser!!.parserRouteAction(anchor.context, ActionEntity().also { it.id = id })
                    }
                }
                menu.show(anchor)
            }
        }
    }

    /**
     * The message tab has no right title; the stranger list shows "read all" there.
     */
    open fun updateRightTitleView(unreadNum: Int) {}

    /**
     * A follow change can move a user in or out of the stranger box, so the list is rebuilt when
     * a listed user changed.
     */
    open fun userRelationChanged(uiEventUserRelationChange: UIEventUserRelationChange) {
        var needRefresh = false
        ConversationManager.getInstance().conversations.forEach {
            ChatControl.getUserInfo(it)?.run {
                if (userId == uiEventUserRelationChange.userId) {
                    needRefresh = true
                    follow_status = uiEventUserRelationChange.followStatus
                }
            }
        }
        if (needRefresh) fetchPageData(true)
    }

    open fun isStrangerContainer(): Boolean {
        return false
    }
}

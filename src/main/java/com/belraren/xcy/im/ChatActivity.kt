/*
 * A one-to-one chat screen for the user passed as JSON in the launching intent: it loads history
 * in pages, sends typed text and shows the result of each send. initData parses the target user,
 * creates the ChatViewModel once and subscribes to its four LiveData streams, then resets the list
 * and points the model at that user. onNewIntent repeats this and also triggers a fetch. Outgoing
 * items are added to the list before sending, and later updates find the row again by equality in
 * RecyclerViewSupport's infos. genChatViewItem picks the row view from the message type and its
 * sender.
 */
package com.belraren.xcy.im

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport
import com.zaldanex.allclass.lib_common.core.ServiceRegistry
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.widgets.ChatInputView
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager
import com.belraren.xcy.R
import com.belraren.xcy.im.beans.UserSimpleEntity
import com.belraren.xcy.im.view.ChatExceptionView
import com.belraren.xcy.im.view.ChatTextFriendView
import com.belraren.xcy.im.view.ChatTextImgLinkView
import com.belraren.xcy.im.view.ChatTextMeView
import java.util.Comparator
import java.util.Date

/**
 * Receives report and delete requests for single messages through the IChatSessionAction callbacks
 * at the end of the class.
 */
class ChatActivity : BaseActivity(), IChatSessionAction {

    private var targetUser: UserSimpleEntity? = null

    /**
     * Filled from AuthSession when the activity is constructed, and attached as user_info to every
     * message the current user sent.
     */
    var mineInfo: UserSimpleEntity

    init {
        mineInfo = UserSimpleEntity()
        mineInfo.userId = AuthSession.userId
        mineInfo.avatarUrl = AuthSession.avatarUrl
        mineInfo.nickname = AuthSession.nickname
    }

    private var chatViewModel: ChatViewModel? = null

    var recyclerViewSupport: RecyclerViewSupport? = null

    /**
     * Needs chatViewModel to exist, which initData ensures, because of the !!. If chatSay returns
     * false, the row added by the send listener is switched to chat_nosend and redrawn in place.
     * Otherwise the outcome arrives later through onSayChatResponseLiveData.
     */
    fun sendChatItem(chatItem: com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>?) {
        if (chatItem == null) {
            return
        }
        if (!chatViewModel!!.chatSay(chatItem)) {
            chatItem.client_state = ChatConst.chat_nosend
            updateChatItemView(chatItem)
            ToastUtil.showToastRes(R.string.chat_send_err)
        }
    }

    /**
     * Asks the model for a page with a null argument, and the result comes back through
     * chatSessionEntityLiveData into packageDataToList.
     */
    override fun fetchPageData() {
        super.fetchPageData()
        chatViewModel?.fetchPageData(null)
    }

    /**
     * Builds the list support before initData runs, because initData calls updateData and
     * setCanPullDown on it. Pull-down stays enabled so older history can be requested, and pull-up
     * is disabled.
     */
    override fun initBaseContent() {
        super.initBaseContent()
        findViewById<ChatInputView>(R.id.vChatContainer).setKeyBoardHeightChangedListener { height: Int ->
            if (height > 0) {
                recyclerViewSupport?.smoothScrollToEnd()
            }
        }
        mRootView.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@ChatActivity)
        }
        recyclerViewSupport = RecyclerViewSupport(supportFragmentManager, findViewById<PullRecyclerView>(R.id.pullRecyclerView), null)
        recyclerViewSupport?.setCanPullDown(true)
        recyclerViewSupport?.setCanPullUp(false)
        initData(intent)
        // Blank input is ignored. The row is added in the sending state before sendChatItem, so a
        // failed send can find this same item through updateChatItemView.
        findViewById<ChatInputView>(R.id.vChatContainer).setOnSendListener { _, text, _ ->
            if (!TextUtils.isEmpty(text)) {
                val chatItem = com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>()
                chatItem.user_info = mineInfo
                chatItem.content = text
                chatItem.ts = Date().time
                chatItem.from = AuthSession.userId
                chatItem.subject = targetUser?.userId
                chatItem.client_state = ChatConst.chat_sending
                recyclerViewSupport?.addItem(BaseRvItemInfo(chatItem, ChatTextMeView::class.java))
                sendChatItem(chatItem)
                recyclerViewSupport?.smoothScrollToEnd()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_chat)
    }

    /**
     * Removes only the first row whose data equals the message. The break matters: after removeAt
     * the indices shift, so continuing the loop could skip rows or run past the end.
     */
    private fun delChatItemView(chat: com.zaldanex.allclass.lib_livechat.bean.ChatItem<UserSimpleEntity>) {
        val mRecyclerViewSupport = recyclerViewSupport ?: return
        val infos = mRecyclerViewSupport.infos ?: return
        for (i in infos.indices) {
            val baseRvItemInfo = infos[i] ?: continue
            if (baseRvItemInfo.data== chat) {
                infos.removeAt(i)
                recyclerViewSupport?.notifyItemRemoved(i)
                break
            }
        }
    }

    /**
     * Swaps the passed instance into the first matching row and redraws only that position rather
     * than the whole list.
     */
    private fun updateChatItemView(chat: com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>) {
        val mRecyclerViewSupport = recyclerViewSupport ?: return
        val infos = mRecyclerViewSupport.infos ?: return
        for (i in infos.indices) {
            val baseRvItemInfo = infos[i]
            if (baseRvItemInfo.data == chat) {
                infos[i].data = chat
                recyclerViewSupport?.updateViewByPosition(i)
                break
            }
        }
    }

    /**
     * Shows the empty-state text only when the chat partner is an official account, for which the
     * input box is hidden.
     */
    private fun emptyCheck() {
        if (targetUser?.isOfficialAccount == true) {
            recyclerViewSupport?.emptyCheck(getString(R.string.status_msg_empty))
        }
    }

    /**
     * A missing extra or malformed JSON leaves targetUser null. The observers are still set up,
     * but the list reset and the model start further down are skipped.
     */
    private fun initData(intent: Intent?,fromNewIntent:Boolean=false) {
        if (intent == null) {
            return
        }
        intent.apply {
            val intentJsonParam = getStringExtra("intentJsonParam")
            targetUser = try {
                intentJsonParam?.run{ Gson().fromJson<UserSimpleEntity>(intentJsonParam, object : TypeToken<UserSimpleEntity>() {}.type) }
            } catch (e: Exception) {
                null
            }
        }


        // The null check makes observers register once, so later calls through onNewIntent do not
        // stack duplicate callbacks.
        if (chatViewModel == null) {
            chatViewModel = ViewModelProvider(this@ChatActivity).get(ChatViewModel::class.java)
            chatViewModel?.chatSessionEntityLiveData?.observe(this@ChatActivity, Observer {
                packageDataToList(it)
                emptyCheck()
            })

            chatViewModel?.onSayChatResponseLiveData?.observe(this@ChatActivity, Observer {
                updateChatItemView(it)
            })

            chatViewModel?.onSayChatResponseResultData?.observe(this@ChatActivity, Observer {
                handleImSayError(it)
            })

            chatViewModel?.onSaidChatLiveData?.observe(this@ChatActivity, Observer {
                val chatItemView = genChatViewItem(it)
                chatItemView?.apply {
                    recyclerViewSupport?.addItem(this)
                    recyclerViewSupport?.smoothScrollToEnd()
                    emptyCheck()
                }
            })

        }
        // Switching partner clears the list and the model's data and re-enables pull-down before
        // initViewModel, so old messages never mix with the new user's. An explicit fetch happens
        // only for a new intent.
        targetUser?.apply {
            chatViewModel?.apply {
                recyclerViewSupport?.updateData(null, true)
                recyclerViewSupport?.setCanPullDown(true)
                chatViewModel?.clearData()
                initViewModel(userId)
                setTitle(targetUser?.nickname)
                findViewById<ChatInputView>(R.id.vChatContainer).setVisible(targetUser?.isOfficialAccount != true)
                if(fromNewIntent){
                    this@ChatActivity.fetchPageData()
                }
            }
        }
    }

    /**
     * The header refresh indicator is stopped first, even when there is no target user or no
     * result.
     */
    private fun packageDataToList(chatSessionEntity: ChatSessionEntity?) {
        recyclerViewSupport?.apply {
            onHeaderRefreshComplete()

            targetUser?:return@apply
            if(infos != null){
                ConversationManager.instance.markPfidRead(targetUser?.userId)
            }
            chatSessionEntity?.apply {
                val resp = chatSessionEntity.result ?: return
                // Sorts oldest first by ts, so the page can be placed above the rows already
                // shown.
                resp.sortWith(ChatSortComparator())

                // A page with fewer than 40 items is taken as the oldest one. For example, 25
                // results turn pull-down off, while 40 leave it on for another page.
                if (resp.size < 40) {
                    setCanPullDown(false)
                }
                val baseRvItemInfoList = mutableListOf<BaseRvItemInfo>()
                for (chat in resp) {
                    // Messages with status -1 are dropped and never shown.
                    if (chat.status == -1) {
                        continue
                    }
                    genChatViewItem(chat)?.apply {
                        baseRvItemInfoList.add(this)
                    }
                }
                // Older pages are prepended at index 0. Only the first page, when infos was empty,
                // jumps to the bottom, so loading more history keeps the user's scroll position.
                val firstPage = infos.isEmpty()
                infos.addAll(0, baseRvItemInfoList)
                updateView()
                if (firstPage) {
                    scrollToEnd()
                }
            }
        }
    }

    private fun handleImSayError(response: ChatSayResponse) {
        // ret_code 740 asks the user to bind a phone number
        if (response.ret_code == 740) {
            // The cancel callback returns true. Confirm routes through ActionCodes.actionCode6.
            CommonAlertDialog.Builder()
                .withTitle(getString(R.string.general_reminder_title))
                .withContent(getString(R.string.bind_phone_msg))
                .withCancelCallback(getString(R.string.btn_cancel)) {
                    true
                }
                .withConfirmCallback(getString(R.string.btn_sure)) {
                    val actionEntity = ActionEntity()
                    actionEntity.id = ActionCodes.actionCode6
                    ServiceRegistry.routeParser!!.parserRouteAction(this@ChatActivity, actionEntity)
                }
                .build()
                .show(supportFragmentManager, CommonAlertDialog::class.java.name)
        } else if (response.ret_code != 0 && !response.ret_msg.isNullOrEmpty()) {
            val chatItem = com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>()
            chatItem.content = response.ret_msg
            recyclerViewSupport?.addItem(BaseRvItemInfo(chatItem, ChatExceptionView::class.java))
            recyclerViewSupport?.smoothScrollToEnd()
            ToastUtil.showToast(response.ret_msg ?: "")
        }
    }

    /**
     * parse() runs before msgType is read. The sender decides both user_info and bubble side.
     * Types 0 and 3 share the text bubbles, type 2 always uses the image-link view whoever sent
     * it, and any other type returns null, which callers skip.
     */
    private fun genChatViewItem(item: com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>): BaseRvItemInfo? {
        item.parse()
        val isSay = AuthSession.isCurrentUser(item.from)
        item.user_info = if (isSay) mineInfo else targetUser
        return when (item.msgType) {
            0 -> {
                BaseRvItemInfo(item, if (isSay) ChatTextMeView::class.java else ChatTextFriendView::class.java)
            }
            3 -> {
                BaseRvItemInfo(item, if (isSay) ChatTextMeView::class.java else ChatTextFriendView::class.java)
            }
            2 -> {
                BaseRvItemInfo(item, ChatTextImgLinkView::class.java)
            }
            else -> {
                null
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initData(intent,true)
    }

    /**
     * Orders by ts ascending and returns 0 for equal times. sortWith is stable, so messages with
     * the same timestamp keep the server's order.
     */
    class ChatSortComparator : Comparator<com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>> {
        override fun compare(s1: com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>, s2: com.zaldanex.allclass.lib_livechat.bean.ChatItem<Any>): Int {
            if (s1.ts > s2.ts) {
                return 1
            } else if (s1.ts < s2.ts) {
                return -1
            }
            return 0
        }
    }

    override fun onReportChat(chatItem: com.zaldanex.allclass.lib_livechat.bean.ChatItem<UserSimpleEntity>?) {
        chatItem?.let {
            // When real_content exists its content is used even if empty, with no fallback to
            // content. For example, a real_content with no text aborts the report.
            var realContent = if (chatItem.real_content == null) chatItem.content ?: "" else chatItem.real_content?.content ?: ""
            if(realContent.isNullOrEmpty()){
                return
            }
            chatViewModel?.report(realContent, chatItem.ts, chatItem.subject)
        }
    }

    override fun onDelChat(chatItem: com.zaldanex.allclass.lib_livechat.bean.ChatItem<UserSimpleEntity>?) {
        chatItem?.let {
            chatViewModel?.run {
                // The row is removed, and the empty check repeated, only when the model's delChat
                // reports success.
                if (delChat(chatItem)) {
                    delChatItemView(chatItem)
                    emptyCheck()
                }
            }
        }
    }
}

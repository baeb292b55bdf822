/*
 * Drives the chat area of a voice room: socket and bus events become chat rows, and a multi-mode
 * input sends text, stickers and images back through RoomChatViewModel. Incoming events go through
 * appendMessage or addHistoryMessages into the adapter's pending list and then signal
 * refreshSubject. setupRefreshTimer debounces those signals and calls refreshChatList, which
 * commits the pending rows and either scrolls to the end or shows the new-message bubble. The
 * debounced stream exists only after roomAnchorInfoEvent has fired, so rows queued earlier wait
 * until a later refreshChatList call. A separate three-second scrollTimer holds back
 * auto-scrolling after a room notice and is cancelled by a touch or by reset.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.ChatAtInfo
import com.zaldanex.allclass.lib_common.beans.ImageShowIntent
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.isVisible
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.input.MultiInputView
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomHistorySay
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPublicNotice
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomSay
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomSystemNotice
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomUserJoin
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomMsgEntity
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomSayEntity
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.SlideYAnimation
import com.zaldanex.allclass.lib_voice_ui.room.component.view.ChatMsgAdapter
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.ChatAtFloatView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.ChatOptionPopup
import com.zaldanex.allclass.lib_voice_ui.room.component.widgets.FadeEdgeRecyclerView
import com.zaldanex.allclass.lib_voice_ui.room.component.widgets.ScrollLinearLayoutManger
import com.zaldanex.allclass.lib_voice_ui.room.socket.RoomSocketHandler
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomChatViewModel

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Module view for the room chat list and chat input, built on the shared view-model store holder.
 */
class RoomChatModuleView(viewModelStoreHolder: ViewModelStoreHolder) : AbstractModuleView<RoomChatViewModel>(viewModelStoreHolder) {
    override val viewModel by lazy {
        // The holder is cast to ViewModelStore and this module is passed as the factory. Every
        // module asking the same store for RoomChatViewModel therefore gets the same instance.
        ViewModelProvider(viewModelStoreHolder as ViewModelStore, this).get(RoomChatViewModel::class.java)
    }
    /**
     * Holds both committed rows and a pending list that refreshChatList commits in batches.
     */
    private val chatMsgAdapter by lazy { ChatMsgAdapter(viewModel) }
    /**
     * Lazy, so the ViewStub is inflated once, by whichever member first touches chatMultiInput.
     */
    private val chatMultiInput by lazy {
        MultiInputView.create(context.findViewById<ViewStub>(R.id.room_multi_input).inflate())
    }

    private var chatOptionPopup: ChatOptionPopup? = null
    /**
     * Set only when the debounced stream is subscribed. Before that, signals are skipped and
     * messages stay pending in the adapter.
     */
    private var refreshSubject: ObservableEmitter<Boolean>? = null
    /**
     * While this is non-null and not disposed, refreshChatList commits rows but does not move the
     * list.
     */
    private var scrollTimer: Disposable? = null
    private var slideYAnimation: SlideYAnimation? = null
    private var alertDialog: CommonAlertDialog? = null

    private fun refreshChatList() {
        // The commit runs first, so pending rows are committed even while the timer is active;
        // only the scrolling is gated by isScrollTimerIdle.
        if (chatMsgAdapter.commitPendingMessages() && isScrollTimerIdle()) {
            // 判断是否需要刷新聊天UI
            if (itemView.findViewById<FadeEdgeRecyclerView>(R.id.room_chat_list).canScrollVertically(1)) {
                // If the user has scrolled up (the list can still scroll down), the list is left
                // where it is and the bubble offers a jump to the newest row.
                itemView.findViewById<TextView>(R.id.room_chat_bubble).setVisible(true)
            } else {
                itemView.findViewById<FadeEdgeRecyclerView>(R.id.room_chat_list).scrollToPosition(chatMsgAdapter.itemCount - 1)
            }
        }
    }

    private fun cancelScrollTimer() {
        // Can be called repeatedly. A disposed timer stays in the field, and isScrollTimerIdle
        // treats it as idle.
        scrollTimer?.takeIf { !it.isDisposed }?.dispose()
    }

    private fun scheduleScrollToBottom() {
        // Waits on the io scheduler and scrolls on the main thread three seconds later, unless a
        // touch on the list or reset disposes it first.
        scrollTimer = Completable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    itemView.findViewById<FadeEdgeRecyclerView>(R.id.room_chat_list).scrollToPosition(chatMsgAdapter.itemCount - 1)
                    // Disposing here makes isScrollTimerIdle return true, so later refreshes
                    // scroll normally again.
                    cancelScrollTimer()
                }
    }

    private fun setupMultiInput() {
        // The animation reports visibility, and the input panel and the bottom bar are always set
        // to opposite states.
        slideYAnimation = SlideYAnimation(itemView) { visible: Boolean ->
            chatMultiInput.view.setVisible(visible)
            itemView.findViewById<View>(R.id.room_bottom_layout).setVisible(!visible, true)
        }
        chatMultiInput.setInputMode(3)
        chatMultiInput.setCallback(object: MultiInputView.InputCallback {

            override fun onShow() {
                setInputVisible(false)
                chatMultiInput.view.setVisible(false)
                itemView.findViewById<View>(R.id.room_bottom_layout).setVisible(true)
            }

            override fun onTextInput(text: String) {
                // Text from this callback is sent as a sticker, not as a chat message.
                viewModel.sendSticker(text)
            }

            override fun onOutputText(text: String, atInfos: List<ChatAtInfo>) {
                // The text and the collected @-mentions are sent as one room message, and then the
                // input is dismissed.
                viewModel.sendRoomMessage(0, text, atInfos)
                setInputVisible(false)
            }

            override fun onPageChanged(page: Int) {
                // Each page change of the input restarts the slide animation with the new page
                // index.
                slideYAnimation?.apply { start(page) }
            }

            override fun onClose() {
                chatMultiInput.view.setVisible(true)
                itemView.findViewById<View>(R.id.room_bottom_layout).setVisible(false, true)
            }

            override fun onClear() {
                setInputVisible(false)
                // Opens the image source dialog with cropping off and the camera hint on, tagged
                // with this room's liveId. markLoaded sends any EventImgUpLoad that has isChat set
                // and a non-empty url.
                UpLoadImgBean("chatroom").let {
                    it.isNotCrop = true
                    it.hintCamera = true
                    it.liveId = viewModel.liveId
                    AlbumUtils.showImageSourceDialog(context, it)
                }
            }
        })
        chatMultiInput.view.apply {
            // Only the room owner sees the picture button.
            findViewById<View>(R.id.multi_input_picture).setVisible(viewModel.isRoomOwner)
            setVisible(false)
        }
    }

    /**
     * Returns false after dismissing a visible input, and true when the input was not shown.
     */
    override fun onBackPressed() = if (chatMultiInput.view.isVisible()) {
        chatMultiInput.dismiss()
        false
    } else {
        true
    }

    override fun markLoaded() {
        super.markLoaded()
        // Every subscription goes into disposables, so it shares that container's lifetime.
        disposables.add(RxBus.subscribe(IMEventRoomSystemNotice::class) { entity -> appendMessage(entity) })
        // 接收新用户进房
        disposables.add(RxBus.subscribe(IMEventRoomUserJoin::class) { entity ->
            viewModel.roomAnchorInfo?.roomInfo?.anchorWelcomeWords?.welcomeWords?.also {
                // Welcome words are attached only when the joining user is the signed-in user.
                // Other users' join rows keep their own opChat.
                if (AuthSession.isCurrentUser(entity.opUser?.userId.orEmpty())) entity.opChat = it
            }
            appendMessage(entity)
        })
        // 接收聊天信息
        disposables.add(RxBus.subscribe(IMEventRoomSay::class) { entity ->
            appendMessage(entity)
            // After the row is queued, the message is also checked for an @-mention of the current
            // user.
            showAtFloat(entity)
        })
        disposables.add(RxBus.subscribe(IMEventRoomHistorySay::class) {
            addHistoryMessages(it.msgs.orEmpty())
        })
        // 接收礼物消息
        disposables.add(RxBus.subscribe(IMEventRoomPresentGift::class) { entity -> entity.takeIf {
            // Gift events with no user or no gift info are dropped.
            it.opUser != null && it.opInfo != null }?.also {
            // When msgLimit is non-zero, the gift is shown only if checkGiftRepeat returns true
            // for this user and giftId.
            if ((it.opInfo as ChatGiftInfo).msgLimit != 0) {
                if (!RoomSocketHandler.checkGiftRepeat(it.opUser?.userId.orEmpty(),
                        (it.opInfo as ChatGiftInfo).giftId)) return@subscribe
            }
            // isGift = true keeps RoomSocketHandler.lastGiftItem intact.
            appendMessage(it, true)
        }})
        // 接收公告
        disposables.add(RxBus.subscribe(IMEventRoomPublicNotice::class) { entity ->
            appendMessage(RoomMsgEntity<Any>().apply {
                // A null notice becomes an empty text entity, and the row is still appended.
                opChat = viewModel.buildTextEntity(entity.notice.orEmpty()) })
        })
        disposables.add(RxBus.subscribe(EventImgUpLoad::class) { event ->
            event.takeIf { it.isChat }?.url?.takeIf { it.isNotEmpty() }?.let {
                // A ratio of 0 or below falls back to 1f. For example, imgRatio -1 is sent as 1f.
                viewModel.sendImage(it, if (event.imgRatio > 0) event.imgRatio else 1f)
            }
        })
    }

    override fun observeData() {
        super.observeData()
        // Each emission syncs room state, starts a fresh debounced refresh stream (refreshSubject
        // then points at the newest one) and appends the welcome and notice rows.
        viewModel.roomAnchorInfoEvent.observe(lifecycleOwner, Observer {
            viewModel.syncRoomState()
            setupRefreshTimer()
            // 是否欢迎语
            showRoomNotice(it.roomInfo)
        })
    }

    override fun bindViews() {
        // 输入框
        itemView.post { setupMultiInput() }
        itemView.findViewById<ImageView>(R.id.room_bottom_input).setOnClickListener { setInputVisible(true) }
        // 初始化聊天列表
        val chatList: FadeEdgeRecyclerView = itemView.findViewById(R.id.room_chat_list)
        chatList.layoutManager = ScrollLinearLayoutManger(context)
        // With no item animator, committed batches appear without animations.
        chatList.itemAnimator = null
        // 用户点击处理
        chatMsgAdapter.setClickCallback { view: View, bean: RoomMsgEntity<Any> ->
            bean.opChat?.apply {
                // A tap on the picture opens the image viewer only for msg_type 1; other picture
                // types do nothing. A tap anywhere else opens the sender's user card.
                if (view.id == R.id.chat_picture) {
                    if (msg_type == 1) {
                        content?.takeIf { it.isNotEmpty() }?.getOrNull(0)?.icon?.takeIf { it.isNotEmpty() }?.let { icon ->
                            ActionEntity().apply {
                                id = ActionCodes.actionCode23
                                // 通过反射创建跳转参数
                                val declaredConstructor = ImageShowIntent::class.java.getDeclaredConstructor()
                                declaredConstructor.isAccessible = true
                                val intent: Any = declaredConstructor.newInstance()
                                param = intent
                                (intent as ImageShowIntent).imageList = arrayListOf(icon)
                            }.also { action ->
                                context?.let { AppLifecycleTracker.routeParser!!.parserRouteAction(it, action) }
                            }
                        }
                    }
                } else {
                    findModule(RoomUserModuleView::class).showUserCardById(bean.opUser?.userId)
                }
            }
        }
        // 文字点击处理
        chatMsgAdapter.setLongClickCallback { view: View, bean: RoomMsgEntity<Any> ->
            bean.opUser?.takeIf { bean.opChat != null }?.also {
                // A long press on a picture with msg_type 2 opens the options popup for its first
                // content item. Any other long press @-mentions the sender.
                if (view.id == R.id.chat_picture && bean.opChat?.msg_type == 2) {
                    bean.opChat?.content?.takeIf { list -> list.isNotEmpty() }
                        ?.getOrNull(0)?.let { chat ->
                            showChatOptions(it.userId.orEmpty(), it.nickname.orEmpty(), chat.res_id,
                                chat.icon.orEmpty(), view)}
                } else {
                    insertAtUser(it.userId.orEmpty(), it.nickname.orEmpty())
                }
            }
        }
        chatList.adapter = chatMsgAdapter
        chatList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The bottom fade shows only when more rows lie below. Reaching the end removes
                // the fade and hides the bubble.
                if (recyclerView.canScrollVertically(1)) {
                    itemView.findViewById<FadeEdgeRecyclerView>(R.id.room_chat_list).setBottomFadeEnabled(true)
                } else {
                    itemView.findViewById<FadeEdgeRecyclerView>(R.id.room_chat_list).setBottomFadeEnabled(false)
                    itemView.findViewById<TextView>(R.id.room_chat_bubble).setVisible(false)
                }
            }
        })
        chatList.setOnTouchListener { _, _ ->
            // 触摸时取消滚动定时任务
            cancelScrollTimer()
            // Returning false lets the list handle the touch normally. The listener only cancels
            // the pending scroll.
            false
        }
        // 监听聊天列表位置变更
        chatList.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> if (
            left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            val itemCount = chatMsgAdapter.itemCount
            if (itemCount > 0) {
                chatList.scrollToPosition(itemCount - 1)
            }
        }}
        itemView.findViewById<TextView>(R.id.room_chat_bubble).setOnClickListener {
            itemView.findViewById<TextView>(R.id.room_chat_bubble).setVisible(false)
            // Smooth scroll here, while automatic refreshes jump directly.
            chatList.smoothScrollToPosition(chatMsgAdapter.itemCount - 1)
        }
    }

    override fun reset() {
        super.reset()
        // Clears view-model chat state, input, floats, bubble, timer and adapter, and dismisses
        // any popup or dialog, so the module can be reused for another room.
        viewModel.clearRoomChat()
        setInputVisible(false)
        itemView.findViewById<ChatAtFloatView>(R.id.room_chat_float).clearAll()
        itemView.findViewById<TextView>(R.id.room_chat_bubble).setVisible(false)
        cancelScrollTimer()
        chatMultiInput.clear()
        chatMsgAdapter.clearMessages()
        chatOptionPopup?.dismiss()
        alertDialog?.dismissAllowingStateLoss()
    }

    fun insertAtUser(userId: String, userName: String) {
        // Empty ids or names and the signed-in user are ignored, so users cannot @-mention
        // themselves.
        if (userId.isNotEmpty() && userName.isNotEmpty() && !AuthSession.isCurrentUser(userId)) {
            chatMultiInput.insertAtInfo(ChatAtInfo(userId, userName))
            setInputVisible(true)
        }
    }

    private fun showChatOptions(userId: String, userNick: String, resId: Int, icon: String, anchorView: View) {
        // Requires a positive resId and another user. Any open popup is dismissed first, so at
        // most one is shown.
        if (resId > 0 && !AuthSession.isCurrentUser(userId)) {
            chatOptionPopup?.dismiss()
            // The three actions are: @-mention the user, collect the face by resId, and report it
            // through a confirmation dialog.
            ChatOptionPopup(context, { insertAtUser(userId, userNick) }, { viewModel.sendCollectChat(userId, resId) }, {
                CommonAlertDialog.Builder()
                        .withTitle(context.getString(R.string.user_card_report))
                        .withContent(context.getString(R.string.report_chat_face_content))
                        .withCancelCallback(context.getString(R.string.btn_cancel)) { true }
                        .withConfirmCallback(context.getString(R.string.report_chat_face_confirm)) {
                            // The report payload is "resId,icon". For example, resId 12 and icon
                            // "a.png" produce "12,a.png".
                            viewModel.sendLog(userId, "$resId,$icon")}
                        .build()
                        .also { alertDialog = it }
                        .show(childFragmentManager, CommonAlertDialog::class.java.name)
            }).apply { showAbove(anchorView) }.let { chatOptionPopup = it }
        }
    }

    private fun setupRefreshTimer() {
        // debounce emits only after one quiet second. For example, 20 signals within half a second
        // give a single refreshChatList about one second after the last one.
        disposables.add(Observable.create<Boolean> { refreshSubject = it }
                .debounce(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshChatList() })
    }

    private fun showAtFloat(entity: RoomMsgEntity<RoomSayEntity>) {
        // Shown only when the message's at list contains the signed-in user's id. Tapping the
        // float @-mentions the sender.
        entity.opChat?.takeIf { it.at?.contains(AuthSession.userId) == true }?.also {
            itemView.findViewById<ChatAtFloatView>(R.id.room_chat_float).appendChatMessage(it) {
                insertAtUser(entity.opUser?.userId.orEmpty(), entity.opUser?.nickname.orEmpty())
            }
        }
    }

    private fun showRoomNotice(info: RoomInfo?) {
        // The system welcome message is used as the row content unchanged.
        info?.systemWelcomeMsg?.let {
            appendMessage(RoomMsgEntity<Any>().apply { opChat = it })
        }
        val roomNotice = info?.roomNotice.orEmpty()
        if (roomNotice.isNotEmpty()) {
            appendMessage(RoomMsgEntity<Any>().apply { opChat = viewModel.buildTextEntity(roomNotice) })
            // Calling refreshChatList directly bypasses the debounce, so the notice and any
            // earlier pending rows appear even if refreshSubject is still null.
            refreshChatList()
            // 延时后自动跳到列表末尾
            scheduleScrollToBottom()
        } else {
            refreshChatList()
        }
    }

    private fun addHistoryMessages(list: List<RoomMsgEntity<Any>>) {
        if (list.isNotEmpty()) {
            // Rows with null opChat are filtered out, and the whole batch triggers one refresh
            // signal.
            chatMsgAdapter.addPendingMessages(list.filter { it.opChat != null })
            refreshSubject?.onNext(true)
        }
    }

    /**
     * The cast is unchecked; the adapter stores every row as RoomMsgEntity<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    private fun appendMessage(entity: RoomMsgEntity<*>, isGift: Boolean = false) {
        // 重置归并已完成的礼物
        if (!isGift) {
            RoomSocketHandler.lastGiftItem = null
        }
        if (entity.opChat != null) {
            // Entities with a null opChat are never queued, though a non-gift one still clears
            // lastGiftItem.
            chatMsgAdapter.addPendingMessage(entity as RoomMsgEntity<Any>)
            refreshSubject?.onNext(true)
        }
    }

    private fun setInputVisible(visible: Boolean) {
        if (visible) {
            // Showing the input also makes sure the avatar module's menu is visible.
            chatMultiInput.show()
            // 显示聊天区
            findModule(RoomAvatarModuleView::class).ensureMenuVisible()
        } else {
            chatMultiInput.dismiss()
        }
    }

    private fun isScrollTimerIdle(): Boolean {
        return when {
            // Idle when no timer was ever scheduled or the last one has been disposed.
            scrollTimer == null -> return true
            else -> return scrollTimer?.isDisposed == true
        }
    }
}

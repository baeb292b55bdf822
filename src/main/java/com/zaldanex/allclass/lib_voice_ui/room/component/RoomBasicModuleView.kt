/*
 * Binds the room header, bottom bar and overlay widgets of a live room to RoomBasicViewModel and
 * to socket and UI events posted on RxBus. bindViews wires the click handlers, keeps the root
 * layout untouchable and asks the view model to join the room. observeData waits for
 * roomAnchorInfoEvent; touch is then enabled and bindRoomInfo fills every widget. markLoaded
 * subscribes to each event type and keeps the subscriptions in the base bag, so onReset and
 * onDestroy cancel them. totalCount, socketStatus and the refresh timer are shared state:
 * onViewRecycled returns them to their defaults, and onPause and onResume stop and restart the
 * eight-second timer that flips the income and hour-rank views.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.beans.event.UILogoutEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.NumberFormatter
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.ArrowBubbleView
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.CommonDescDialog
import com.zaldanex.allclass.lib_common.views.GuardBadgeStyle
import com.zaldanex.allclass.lib_common.web.PendantViewManager
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_common.widgets.MarqueeTextView
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_thirdparty.PassportSDK
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ofViewModel
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.AddRoomHotValue
import com.zaldanex.allclass.lib_voice_ui.beans.ContributeTopInfo
import com.zaldanex.allclass.lib_voice_ui.beans.GuardGroupInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomActionInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomCatDogInfo
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAttachAnchorEntity
import com.zaldanex.allclass.lib_voice_ui.beans.event.IMEventTaskCount
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAnchorBroadcast
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventCatDogInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLotteryLookTime
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventLuckyWheelNotice
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventPendant
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRedPacketList
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRenQiUpdate
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomAnnouncement
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomBackground
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomClose
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomGuardUpdate
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomHourRank
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomInfoUpdate
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomMsgReject
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPublicNotice
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomUserJoin
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoombanner
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventUpdateTitle
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventMeJoinFamily
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventModifyLiveINfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomConnectStatus
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomTaskAction
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.FadeOutAnimation
import com.zaldanex.allclass.lib_voice_ui.room.component.animation.ViewSwapAnimator
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomBannerView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomJoinView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomMenuListener
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomMenuPopup
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.AddValueNoticeView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GameControlIcon
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.HourListNotifyView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.TouchableLayout
import com.zaldanex.allclass.lib_voice_ui.room.component.view.danmaku.SuperDanmuContainerView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedpacketManager
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomBasicViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * TypeToken subclass that fixes RoomActionInfo as its generic argument, so Gson can read the full
 * type at runtime.
 */
class RoomActionInfoTypeToken : TypeToken<RoomActionInfo>()


/**
 * Click handler for the cat-dog battle entry. onClick logs a tracker event, then hands
 * catDogInfo.action to the route parser together with roomView's activity.
 */
private class CatDogBattleClickListener constructor(
    private val catDogInfo: RoomCatDogInfo,
    private val roomView: RoomBasicModuleView,
    private val bubbleInfo: RoomCatDogInfo?,
    private val flag: Boolean,
    private val time: Long
) : View.OnClickListener {
    override fun onClick(view: View?) {
        PassportSDK.eventTracker().onEvent("cat_dog_battle")
        val act = roomView.activity
        val action = catDogInfo.action
        act.let {
            AppContext.routeParser!!.parserRouteAction(it, action)
        }
    }
}

/**
 * Writes each animated frame as a grouped number. The Int cast holds because animateTotalCount
 * builds the animator with ValueAnimator.ofInt.
 */
private class AnimationTextListener(private val textView: TextView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        textView.run {
                text = NumberFormatter.formatGrouped((animation.animatedValue as Int).toLong())
        }
    }
}

/**
 * Shows a String value as a text toast and an Int value as a string-resource toast. Null and any
 * other type show nothing.
 */
private object ToastValueObserver : Observer<Any?> {
    override fun onChanged(t: Any?) {
        (t as? String)?.run {
            ToastUtil.showToast(this)
        }
        (t as? Int)?.run {
            ToastUtil.showToastRes(this)
        }
    }
}

/**
 * Shows the reject message as a toast only when it is present and not empty.
 */
private object RoomMsgRejectHandler : (IMEventRoomMsgReject) -> Unit {
    private fun showRejectMessage(body: IMEventRoomMsgReject) {
        body.msg?.run {
            if (isNotEmpty()) {
                ToastUtil.showToast(this)
            }
        }
    }

    override fun invoke(body: IMEventRoomMsgReject) {
        showRejectMessage(body)
    }

}

/**
 * Turns the anchor pause and anchor back actions in the broadcast content into toasts. Any other
 * action, or missing content, is ignored.
 */
private object AnchorStateHandler : (IMEventAnchorBroadcast) -> Unit {
    private fun handleAnchorBroadcast(body: IMEventAnchorBroadcast) {
        val content = body.content
        val anchor: String? = content?.a
        when (anchor) {
            SocketEvent.enmStateAction.enmActionAnchorPause.acion -> {
                ToastUtil.showToastRes(R.string.room_anchor_in_background)
            }
            SocketEvent.enmStateAction.enmActionAnchorBack.acion -> {
                ToastUtil.showToastRes(R.string.room_anchor_in_foreground)
            }
        }
    }

    override fun invoke(body: IMEventAnchorBroadcast) {
        handleAnchorBroadcast(body)
    }


}

/**
 * Serializes each pendant entry to JSON with a new Gson instance and forwards it with that entry's
 * msgType. A null list sends nothing.
 */
private object PendantListHandler : (IMEventPendant) -> Unit {
    private fun handlePendantList(body: IMEventPendant) {
        body.list?.run {
            forEach {
                Gson().run {
                    (it?.run { toJson(it) } ?: toJson(Any())).also { strValue ->
                        WebMessageHub.sendTypedMessage(strValue, it.msgType)
                    }
                }
            }
        }

    }

    override fun invoke(body: IMEventPendant) {
        handlePendantList(body)
    }
}

/**
 * RoomBasicModuleView: 直播间的基础信息模块
 *
 * 负责房间标题、公告、守护、贡献榜、热度、小时榜、猫狗大战入口、红包、横幅、进场与超级弹幕等展示，
 * 并订阅对应的房间消息进行刷新。
 */
class RoomBasicModuleView(holder: ViewModelStoreHolder) : AbstractModuleView<RoomBasicViewModel>(holder) {

    override val viewModel: RoomBasicViewModel by ofViewModel()
    /**
     * Timer that flips rankRollAnim. scheduleRefresh replaces it and releaseRefresh disposes it,
     * so at most one runs at a time.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Built on first use with the creator flag as it stands at that moment; later changes to
     * isRoomCreator do not rebuild the popup.
     */
    private val roomMenuView: RoomMenuPopup by lazy { RoomMenuPopup(activity, viewModel.isRoomCreator) }
    /**
     * Kept so that a new notice can dismiss the previous dialog and onViewRecycled can dismiss
     * whatever is still showing.
     */
    private var descDialog: CommonDescDialog? = null
    /**
     * Kept so that onViewRecycled can dismiss a kick alert that is still open.
     */
    private var alertDialog: CommonAlertDialog? = null
    /**
     * Swaps the income layout with the hour-rank text; each tick of the refresh timer calls flip.
     */
    private val rankRollAnim: ViewSwapAnimator by lazy { ViewSwapAnimator(mutableListOf<View>(itemView.findViewById<LinearLayout>(R.id.room_income_layout), itemView.findViewById<TextView>(R.id.hour_list_rank))) }
    private val roomLoadAnim by lazy { FadeOutAnimation(itemView.findViewById<TouchableLayout>(R.id.room_root_layout)) }
    /**
     * Created on first use and added to the parent of the bottom layout. The cast requires that
     * parent to be a ConstraintLayout. The bubble sits above the bottom layout and is aligned to
     * the parent's start, since 0 is ConstraintLayout.LayoutParams.PARENT_ID.
     */
    private val roomBottomBubbleView: ArrowBubbleView by lazy {
        val bubbleView = ArrowBubbleView(activity)
        val layout = itemView.findViewById<View>(R.id.room_bottom_layout)
        val parent = layout.parent as ViewGroup
        parent.addView(bubbleView)
        val lp = bubbleView.layoutParams as ConstraintLayout.LayoutParams
        lp.bottomToTop = R.id.room_bottom_layout
        lp.startToStart = 0
        bubbleView.layoutParams = lp
        bubbleView
    }

    /**
     * The countdown stub is handed to RedpacketManager without being inflated.
     */
    private val redpacketView: RedpacketManager by lazy {
        val redpacketCountDownStub: ViewStub = itemView.findViewById(R.id.room_redpacket_countdown)
        RedpacketManager(childFragmentManager, redpacketCountDownStub, this)
    }

    private val pendantView: PendantViewManager by lazy {
        PendantViewManager(activity, itemView.findViewById<RelativeLayout>(R.id.multi_activities_container))
    }

    /**
     * Each stub is inflated on first access. lazy makes sure inflate runs only once, because an
     * inflated ViewStub has left its parent and a second inflate would throw.
     */
    private val roomBannerView: RoomBannerView by lazy { (itemView.findViewById<ViewStub>(R.id.room_banner_view).inflate() as RoomBannerView) }
    private val roomJoinView: RoomJoinView by lazy { (itemView.findViewById<ViewStub>(R.id.room_join_view).inflate() as RoomJoinView) }
    private val superDanmuLayout: SuperDanmuContainerView by lazy { (itemView.findViewById<ViewStub>(R.id.room_super_danmu_layout).inflate() as SuperDanmuContainerView) }
    private val hourListNotifyView: HourListNotifyView by lazy { (itemView.findViewById<ViewStub>(R.id.hour_list_notify).inflate() as HourListNotifyView) }

    /**
     * The last popularity shown. Count animations start from this value, and AddRoomHotValue adds
     * to it.
     */
    private var totalCount = 0L


    /**
     * The last connection status applied; null means the next status event is always applied.
     */
    private var socketStatus: SocketEvent.enmSocketStatus? = null
    private val roomConnectView: View by lazy { itemView.findViewById<ViewStub>(R.id.room_connect_statusview).inflate() }

    /**
     * Releases the pendants after the base class has cleared the subscriptions and the loaded
     * flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendantView.release()
    }

    override fun onPause() {
        super.onPause()
        releaseRefresh()
    }

    /**
     * super.onResume must run first: it sets resumed, and scheduleRefresh starts no timer while
     * resumed is false.
     */
    override fun onResume() {
        super.onResume()
        scheduleRefresh()
    }

    /**
     * Runs once per load cycle because of the base class's compareAndSet, so each subscription is
     * added only once until onReset clears disposables.
     */
    override fun markLoaded() {
        super.markLoaded()
        disposables.add(RxBus.subscribe(UIEventRoomConnectStatus::class) {
            // Reacts only when the status changes; a repeated status is ignored. Statuses other
            // than success, auth failure and connect error are recorded but change no view.
            if (socketStatus == null || socketStatus != it.status) {
                socketStatus = it.status
                if (it.status == SocketEvent.enmSocketStatus.enmAuthSuccess) {
                    roomConnectView.setVisible(false)
                } else if (it.status == SocketEvent.enmSocketStatus.enmAuthFailed || it.status == SocketEvent.enmSocketStatus.enmConnectError) {
                    ImageHelper.loadResource(roomConnectView.findViewById(R.id.sd_connect_img), R.drawable.ic_connect_status)
                    roomConnectView.setVisible(true)
                }
            }
        })
        // A null URL becomes an empty string, which applyThemeUrl stores without loading anything.
        disposables.add(RxBus.subscribe(IMEventRoomBackground::class) { event: IMEventRoomBackground ->
            applyThemeUrl(event.url ?: "")
        })
        disposables.add(RxBus.subscribe(IMEventRoomInfoUpdate::class) { update ->
            updateContributeAvatars(update.rankTopThree ?: emptyList())
        })
        disposables.add(RxBus.subscribe(IMEventRenQiUpdate::class) { update: IMEventRenQiUpdate ->
            updatePopularity(update.popularity)
        })
        disposables.add(RxBus.subscribe(IMEventCatDogInfo::class) { update: IMEventCatDogInfo ->
            viewModel.roomAnchorInfo?.catDogBattle = update.opInfo
            updateCatDogBattle(update.opInfo)
        })
        // On a host change the entry is re-evaluated from the cached info with forceShow set to
        // true, which skips the bubble. This observer is tied to fragmentOwner's lifecycle, not to
        // disposables.
        viewModel.roomHostChangedEvent.observe(fragmentOwner, Observer<Boolean> {
            updateCatDogBattle(viewModel.roomAnchorInfo?.catDogBattle, delayTime = 500, forceShow = true)
        })
        disposables.add(
            RxBus.subscribe(AddRoomHotValue::class) { event ->
                updatePopularity(event.value + totalCount)
                itemView.findViewById<AddValueNoticeView>(R.id.hotValueAddAnimView).showValue(event.value)
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomPublicNotice::class) { event ->
                if (viewModel.isRoomOwner) return@subscribe
                viewModel.setRoomNotice(event.notice)
                itemView.findViewById<LinearLayout>(R.id.room_public_notice).setVisible(!event.notice.isNullOrEmpty())
                showPublicNoticeDialog(event.notice)
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomHourRank::class) { event ->
                val groupName = viewModel.roomAnchorInfo?.hourListInfo?.groupName
                // The hour-rank notice pops only while the screen is resumed, but the rank badge
                // is updated either way. Passing true restarts the flip timer with no initial
                // delay.
                if (resumed.get()) hourListNotifyView.showHourNotice(event.asc, event.desc, groupName, event.msg)
                updateHourRank(event.hourRank, groupName, true)
            })
        disposables.add(
            RxBus.subscribe(IMEventRoombanner::class) { event ->
                event.opInfo?.banner?.let {
                    roomBannerView.updateData(it.toMutableList())
                }
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomAnnouncement::class) { event ->
                event.opInfo?.action?.let { action ->
                    if (action.id == ActionCodes.actionCode2) {
                        // A param that fails to parse gives null, which leaves the action in
                        // place.
                        val roomActionInfo = try {
                            Gson().fromJson<RoomActionInfo>(action.param.toString(), object : TypeToken<RoomActionInfo>() {}.type)
                        } catch (e: Exception) {
                            null
                        }
                        // 跳转目标就是当前主播的房间时，去掉弹幕上的跳转
                        if (roomActionInfo != null && roomActionInfo.anchorId == viewModel.anchorUserId) {
                            event.opInfo?.action = null
                        }
                    }
                }
                // The announcement is queued whether or not its jump action was removed.
                superDanmuLayout.enqueue(event.opInfo)
            })
        disposables.add(
            RxBus.subscribe(IMEventLuckyWheelNotice::class) { event ->
                event.opInfo?.type = 3
                superDanmuLayout.enqueue(event.opInfo)
            })
        disposables.add(
            RxBus.subscribe(IMEventRedPacketList::class) { event ->
                event.opInfo?.let { redpacketView.showRoomRedpackets(it) }
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomClose::class) { event ->
                if ("kick" == event.reason) {
                    alertDialog = CommonAlertDialog.Builder()
                        .withTitle(activity.getString(R.string.general_soft_reminder_title))
                        .withContent(activity.getString(R.string.kick_user_notice))
                        .withConfirmCallback(activity.getString(R.string.btn_sure)) {
                            setFragmentActive()
                        }
                        .withCancelable(false)
                        .build()
                    alertDialog?.show(childFragmentManager, CommonAlertDialog::class.java.name)
                }
                viewModel.roomAnchorInfo?.roomInfo?.userTotalCount = event.userCount
                dispatchFragmentUpdate()
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomMsgReject::class, RoomMsgRejectHandler))
        disposables.add(
            RxBus.subscribe(IMEventRoomUserJoin::class) { event ->
                if (event.opChat?.content != null) {
                    roomJoinView.addJoin(event)
                }
            })
        disposables.add(
            RxBus.subscribe(UIEventModifyLiveINfo::class) {
                itemView.findViewById<MarqueeTextView>(R.id.room_anchor_title).text = viewModel.roomAnchorInfo?.roomInfo?.liveTitle ?: ""
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomGuardUpdate::class) { event ->
                viewModel.updateGuardInfo(event.pfid, event.guard?.totalNumber ?: 0L)
                // Only a guard change for the current user posts UIEventMeJoinFamily and refreshes
                // the join-family icon. The icon is shown when the user follows, is not the anchor
                // and is neither a guard nor the owner. The same check decides whether
                // updateGuardView restyles the badge.
                if (AuthSession.isCurrentUser(event.pfid)) {
                    RxBus.post(UIEventMeJoinFamily())
                    itemView.findViewById<ImageView>(R.id.room_join_family).setVisible(viewModel.isFollowed() && !viewModel.isCurrentAnchor() && !viewModel.isGuardOrRoomOwner())
                }
                updateGuardView(event.guard, AuthSession.isCurrentUser(event.pfid))
            })
        disposables.add(
            RxBus.subscribe(IMEventRoomPresentGift::class) { event ->
                val totalIncome = event.opInfo?.totalIncome ?: 0L
                viewModel.setTotalIncome(totalIncome)
                setTotalIncome(totalIncome)
            })
        disposables.add(
            RxBus.subscribe(IMEventTaskCount::class) { event ->
                viewModel.setDailyTaskCount(event.count)
                updateTaskCount(event.count)
            })
        // The click is posted through the view's message queue, so it runs later on the UI thread.
        disposables.add(RxBus.subscribe(UIEventRoomTaskAction::class) { action -> itemView.post { triggerBottomActionOf(action.type) } })
        disposables.add(RxBus.subscribe(IMEventAnchorBroadcast::class, AnchorStateHandler))
        disposables.add(RxBus.subscribe(IMEventUpdateTitle::class) { viewModel.setSayTitle(it.title) })
        // Logout marks the fragment active with true through RoomCallback.
        disposables.add(RxBus.subscribe(UILogoutEvent::class) { setFragmentActive(true) })
        disposables.add(RxBus.subscribe(IMEventPendant::class, PendantListHandler))
        disposables.add(RxBus.subscribe(IMEventLotteryLookTime::class) { redpacketView.updateLotteryLookTime(it.opInfo) })

    }

    /**
     * 观察数据源变化
     */
    override fun observeData() {
        super.observeData()
        viewModel.toastMessageEvent.observe(fragmentOwner, ToastValueObserver)
        // Touch is enabled before binding, and the plugin list is requested only after the anchor
        // info has arrived.
        viewModel.roomAnchorInfoEvent.observe(fragmentOwner, Observer<RoomAnchorInfo> {
            setRootTouchable(true)
            bindRoomInfo(it)
            viewModel.loadPluginList()
        })
        viewModel.getPluginListData().observe(fragmentOwner, Observer<List<PluginEntity>> {
            // The pendant manager is attached before the plugins are sent to it.
            pendantView.onAttached()
            // Plugins go to the pendant with 2.
            WebMessageHub.sendPluginsToPendant(it.toMutableList(), 2)
        })
        // Every update of the anchor info notifies the store and then calls onRoomClosed on the
        // fragment through dispatchFragmentUpdate.
        viewModel.getAnchorInfoData().observe(fragmentOwner, Observer<RoomAnchorInfo> { dispatchFragmentUpdate() })
    }

    /**
     * 初始化并绑定基础视图及其事件
     */
    override fun bindViews() {
        // The root stays untouchable until roomAnchorInfoEvent delivers data.
        setRootTouchable(false)
        setupMenuListener()
        itemView.findViewById<ImageView>(R.id.room_option_menu).setOnClickListener {
            roomMenuView.showAtAnchor(it)
        }
        itemView.findViewById<ConstraintLayout>(R.id.room_anchor_layout).setOnClickListener {
            findModule(RoomUserModuleView::class).showUserCardById(viewModel.anchorUserId)
        }
        itemView.findViewById<LinearLayout>(R.id.room_public_notice).setOnClickListener {
            // Owners get the edit dialog from RoomHostModuleView. Everyone else sees the stored
            // notice, which showPublicNoticeDialog ignores when it is empty.
            if (viewModel.isRoomOwner) {
                findModule(RoomHostModuleView::class).showNoticeEditDialog()
            } else {
                showPublicNoticeDialog(viewModel.roomAnchorInfo?.roomInfo?.roomNotice)
            }
        }
        itemView.findViewById<FrameLayout>(R.id.hour_list_layout).setOnClickListener {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode1
            // WebIntent is built through its no-arg declared constructor, made accessible first.
            // If the class has no such constructor, getDeclaredConstructor throws
            // NoSuchMethodException.
            val declaredConstructor = WebIntent::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            val webIntent = declaredConstructor.newInstance()
            entity.param = webIntent
            // The URL is null when the global config has no html section.
            webIntent.url = AppBootstrap.globalConfig.html?.getHourRankUrl()
            AppLifecycleTracker.routeParser!!.parserRouteAction(activity, entity)
        }
        itemView.findViewById<LinearLayout>(R.id.room_guard_layout).setOnClickListener {
            AppLifecycleTracker.routeParser!!.parserRouteAction(activity, viewModel.roomAnchorInfo?.guardInfo?.action)
        }
        itemView.findViewById<ImageView>(R.id.room_join_family).setOnClickListener {
            AppLifecycleTracker.routeParser!!.parserRouteAction(activity, viewModel.roomAnchorInfo?.guardInfo?.action)
        }
        itemView.findViewById<SimpleDraweeView>(R.id.room_contribute_one).setOnClickListener {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode1
            val declaredConstructor = WebIntent::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            val webIntent = declaredConstructor.newInstance()
            entity.param = webIntent
            webIntent.url = viewModel.roomAnchorInfo?.roomInfo?.donate_rank_url ?: ""
            // The rank page opens at a height ratio of 0.75.
            webIntent.heightRatio = 0.75f
            AppLifecycleTracker.routeParser!!.parserRouteAction(activity, entity)
        }
        // The second and third avatars forward their clicks to the first, so all three open the
        // same rank page.
        itemView.findViewById<SimpleDraweeView>(R.id.room_contribute_two).setOnClickListener {
            itemView.findViewById<SimpleDraweeView>(R.id.room_contribute_one).callOnClick()
        }
        itemView.findViewById<SimpleDraweeView>(R.id.room_contribute_three).setOnClickListener {
            itemView.findViewById<SimpleDraweeView>(R.id.room_contribute_one).callOnClick()
        }
        itemView.findViewById<ImageView>(R.id.room_minimize).setOnClickListener {
            // The fragment is marked active only when the view model reports that the mini window
            // was shown.
            if (viewModel.showRoomMiniWindow()) setFragmentActive()
        }

        itemView.findViewById<SimpleDraweeView>(R.id.room_bottom_task).setOnClickListener {
            val entity = ActionEntity()
            entity.id = ActionCodes.actionCode1004
            // Uses the same reflective construction as WebIntent, with the anchor id set as the
            // task target.
            val declaredConstructor = TaskAttachAnchorEntity::class.java.getDeclaredConstructor()
            declaredConstructor.isAccessible = true
            val taskEntity = declaredConstructor.newInstance()
            entity.param = taskEntity
            taskEntity.anchor_pfid = viewModel.anchorUserId
            AppLifecycleTracker.routeParser!!.parserRouteAction(activity, entity)
        }
        // The room is joined only after every listener is in place.
        viewModel.joinRoomFromRemote()
    }

    /**
     * Returns every widget and field to its empty state so the view can be bound to another room.
     * socketStatus goes back to null, so the next connection status is applied even if it matches
     * the old one. Touching the lazy views here inflates any stub that has not been inflated yet.
     */
    override fun onViewRecycled() {
        super.onViewRecycled()
        roomConnectView.setVisible(false)
        socketStatus = null
        viewModel.tryExitRoom()
        setRootTouchable(false)
        updateContributeAvatars(emptyList())
        updatePopularity(0)
        setTotalIncome(0)
        updateHourRank(0, null)
        releaseRefresh()
        roomMenuView.dismiss()
        descDialog?.dismissAllowingStateLoss()
        alertDialog?.dismissAllowingStateLoss()
        hourListNotifyView.reset()
        redpacketView.clearAll()
        roomBannerView.clean()
        roomJoinView.clean()
        superDanmuLayout.clear()
        pendantView.clearViews()
        totalCount = 0L
        roomBottomBubbleView.hideImmediately()
    }

    /**
     * After the base reset clears the subscriptions and loaded, the root is made untouchable again
     * and the room is joined anew. The next onReattach then runs markLoaded again.
     */
    override fun onReset() {
        super.onReset()
        setRootTouchable(false)
        viewModel.joinRoomFromRemote()
    }

    private fun setupMenuListener() {
        roomMenuView.bindListeners(object : RoomMenuListener {
            override fun onShare() {
                roomMenuView.dismiss()
                val shareInfo = viewModel.roomAnchorInfo?.roomInfo?.share
                // Sharing does nothing when the anchor info has no share data. Otherwise the
                // current liveId is written into that data before routing.
                if (shareInfo != null) {
                    val entity = ActionEntity()
                    entity.id = ActionCodes.actionCode1003
                    shareInfo.liveId = viewModel.liveId
                    entity.param = shareInfo
                    AppLifecycleTracker.routeParser!!.parserRouteAction(activity, entity)
                }
            }

            override fun onCancel() {
                setFragmentActive(false)
                roomMenuView.dismiss()
            }
        })
    }

    /**
     * Disposes the timer only if it is still live, then stops the swap animation. With no timer,
     * the call just cancels the animation.
     */
    private fun releaseRefresh() {
        if (refreshDisposable?.isDisposed == false) {
            refreshDisposable?.dispose()
        }
        rankRollAnim.cancel()
    }

    /**
     * Alpha is set to 0 in both cases; the fade-out animation on the root starts only when touch
     * is enabled.
     */
    private fun setRootTouchable(touchable: Boolean) {
        itemView.findViewById<TouchableLayout>(R.id.room_root_layout).setTouchEnabled(touchable)
        itemView.findViewById<TouchableLayout>(R.id.room_root_layout).alpha = 0f
        if (touchable) {
            roomLoadAnim.fadeOut()
        }
    }

    /**
     * Always stops the previous timer first. A new timer starts only while resumed: the first tick
     * comes after 0 s when immediate is true and after 8 s otherwise, then one every 8 s. Ticks
     * run on the io scheduler and are delivered on the main thread; onBackpressureLatest keeps
     * only the newest tick if the main thread falls behind.
     */
    private fun scheduleRefresh(immediate: Boolean = false) {
        releaseRefresh()
        if (resumed.get()) {
            refreshDisposable = Flowable.interval(if (immediate) 0L else 8L, 8L, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(Consumer<Long> {
                    rankRollAnim.flip()
                })
        }
    }

    private fun setTotalIncome(income: Long) {
        // Formats with grouping and no decimals, so 1234567 becomes 1,234,567 in a locale that
        // groups with commas.
        itemView.findViewById<TextView>(R.id.room_total_income).text = DecimalFormat("###,###").format(income.toDouble())
    }

    /**
     * A count of 0 shows the task button without the badge, 3 shows both, and a negative count
     * hides the button. Room owners never see it.
     */
    private fun updateTaskCount(count: Int) {
        itemView.findViewById<TextView>(R.id.room_bottom_task_count).text = count.toString()
        itemView.findViewById<TextView>(R.id.room_bottom_task_count).setVisible(count > 0)
        itemView.findViewById<FrameLayout>(R.id.room_bottom_task_layout).setVisible(count >= 0)

        if (viewModel.isRoomOwner) {
            itemView.findViewById<FrameLayout>(R.id.room_bottom_task_layout).setVisible(false)
        }
    }

    /**
     * animGrad controls the restyle. The style comes from guardStyle, or 0 when it is missing. The
     * background gradient uses alpha 0.56 when the user is a member or the current anchor, and 0.2
     * otherwise. mutate keeps this color change from reaching other views that share the drawable.
     */
    private fun updateGuardView(guardInfo: GuardGroupInfo?, animGrad: Boolean = true) {
        if (animGrad) {
            val style = GuardBadgeStyle.fromType(guardInfo?.guardStyle ?: 0)
            val isJoined = guardInfo?.isGuardMember == 1 || viewModel.isCurrentAnchor()
            itemView.findViewById<LinearLayout>(R.id.room_guard_layout).apply {
                (background.mutate() as GradientDrawable).apply {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    colors = style.alphaGradientColor(if (isJoined) 0.56f else 0.2f)
                }
            }
            itemView.findViewById<ImageView>(R.id.room_guard_icon).setImageResource(if (isJoined) style.iconId else R.drawable.ic_guard_badge_style_none)
        }

        // An empty or missing title falls back to the default guard text. The member count is
        // added through room_guard_number only when it is above zero; otherwise the label is just
        // the title.
        var rName = guardInfo?.guardTitle ?: ""
        if (rName.isEmpty()) {
            rName = activity.getString(R.string.room_guard_text)
        }
        val count = guardInfo?.totalNumber ?: 0L
        itemView.findViewById<TextView>(R.id.room_guard_number).text = if (count > 0) {
            activity.getString(R.string.room_guard_number, rName, NumberFormatter.formatLargeCount(count))
        } else {
            rName
        }
    }

    /**
     * All three slots are reset first, then each entry's rank picks its slot. Ranks outside 1 to 3
     * are ignored, and a duplicate rank overwrites the earlier avatar.
     */
    private fun updateContributeAvatars(topThree: List<ContributeTopInfo>) {
        ImageHelper.loadUrl(itemView.findViewById(R.id.room_contribute_one), "")
        ImageHelper.loadUrl(itemView.findViewById(R.id.room_contribute_two), "")
        ImageHelper.loadUrl(itemView.findViewById(R.id.room_contribute_three), "")
        topThree.forEach {
            when (it.rank) {
                1 -> ImageHelper.loadUrl(itemView.findViewById(R.id.room_contribute_one), it.avatar)
                2 -> ImageHelper.loadUrl(itemView.findViewById(R.id.room_contribute_two), it.avatar)
                3 -> ImageHelper.loadUrl(itemView.findViewById(R.id.room_contribute_three), it.avatar)
                else -> Unit
            }
        }
    }

    /**
     * Animates from the previous total before storing the new one. The icon tiers are up to 5000,
     * up to 30000, up to 100000, and above that; 20000, for example, picks the blue icon. The
     * view's tag holds the last icon id, so the same icon is not loaded again.
     */
    private fun updatePopularity(popularity: Long) {
        val prev = totalCount
        val view = itemView.findViewById<TextView>(R.id.room_total_count)
        animateTotalCount(prev, popularity, view)
        totalCount = popularity
        val icon = when {
            popularity <= 5000 -> R.drawable.ic_hot_value_white
            popularity <= 30000 -> R.drawable.ic_hot_value_blue
            popularity <= 100000 -> R.drawable.ic_hot_value_pueple
            else -> R.drawable.ic_hot_value_red
        }
        itemView.findViewById<SimpleDraweeView>(R.id.heatValueIcon)
            ?.run {
                if (tag == null || tag != icon) this else null
            }?.let {
                ImageHelper.loadResource(it, icon)
                it.tag = icon
            }
    }

    private fun animateTotalCount(start: Long, end: Long, view: TextView) {
        // Both ends are clamped into Int range because ofInt takes only Int values. The animation
        // lasts 1000 ms.
        val anim: ValueAnimator = ValueAnimator.ofInt(CommonUtils.clampToInt(start).toInt(), CommonUtils.clampToInt(end).toInt())
        anim.duration = ("1000".toLong())
        anim.addUpdateListener(AnimationTextListener(view))
        anim.start()
    }

    /**
     * Ranks of 0 or below and ranks above 15 use the empty background. Rank 1 uses the first
     * background, 2 to 10 the ten background and 11 to 15 the fifteen background; 12, for example,
     * gives bg_hour_list_rank_fifteen with text built from groupName and 12. The same background
     * goes on the income layout and on the rank text. The flip timer then restarts, at once when
     * triggerRollHour is true.
     */
    private fun updateHourRank(hourRank: Int, groupName: String?, triggerRollHour: Boolean = false) {
        val rRank = when {
            hourRank <= 0 -> R.drawable.bg_hour_list_rank_none
            hourRank <= 1 -> R.drawable.bg_hour_list_rank_first
            hourRank <= 10 -> R.drawable.bg_hour_list_rank_ten
            hourRank <= 15 -> R.drawable.bg_hour_list_rank_fifteen
            else -> R.drawable.bg_hour_list_rank_none
        }
        val rank = if (hourRank <= 0) activity.getString(R.string.room_hour_list_none) else activity.getString(R.string.room_hour_list_rank, groupName ?: "", hourRank)
        itemView.findViewById<LinearLayout>(R.id.room_income_layout).setBackgroundResource(rRank)
        itemView.findViewById<TextView>(R.id.hour_list_rank).apply {
            setBackgroundResource(rRank)
        }
        itemView.findViewById<TextView>(R.id.hour_list_rank).text = rank
        scheduleRefresh(triggerRollHour)
    }

    /**
     * The entry is shown only when info.open is 1, the viewer is not the owner, and both grade id
     * and grade level reach the limits. Missing user grades count as 0, so with limit_grade_id 3 a
     * user at grade id 2 gets no entry. The bubble appears unless forceShow is set, the bubble
     * text is empty or the view model declines it. Every hide path also removes the bubble at
     * once.
     */
    private fun updateCatDogBattle(info: RoomCatDogInfo?, delayTime: Long = 500, forceShow: Boolean = false) {
        var shouldShow = false
        if (info != null) {
            val uGradeId = viewModel.roomAnchorInfo?.userInfo?.uGradeId ?: 0
            val uGradeLvl = viewModel.roomAnchorInfo?.userInfo?.uGradeLvl ?: 0
            shouldShow = info.open == 1 && !viewModel.isRoomOwner && uGradeId >= (info.limit_grade_id) && uGradeLvl >= (info.limit_grade_lvl)

            if (shouldShow) {
                ImageHelper.loadUrl(itemView.findViewById(R.id.room_bottom_catdog_battle), info.url)
                itemView.findViewById<SimpleDraweeView>(R.id.room_bottom_catdog_battle).setVisible(true)
                if (!forceShow && !info.bubble.isNullOrEmpty() && viewModel.shouldShowCatDogBubble()) {
                    val v = itemView.findViewById<SimpleDraweeView>(R.id.room_bottom_catdog_battle)
                    showCatDogBubble(v, info.bubble, delayTime)
                }
                itemView.findViewById<SimpleDraweeView>(R.id.room_bottom_catdog_battle)
                    .setOnClickListener(CatDogBattleClickListener(info, this, info, forceShow, delayTime))
            }
        }

        if (!shouldShow) {
            roomBottomBubbleView.hideImmediately()
            itemView.findViewById<SimpleDraweeView>(R.id.room_bottom_catdog_battle).setVisible(false)
        }
    }

    private fun showCatDogBubble(v: View, content: String, dismissDelay: Long = 500) {
        roomBottomBubbleView.show(v, content, 5000, dismissDelay)
    }

    /**
     * An empty notice shows nothing. Otherwise the previous dialog is dismissed first, so only one
     * notice dialog is kept.
     */
    private fun showPublicNoticeDialog(notice: String?) {
        if (notice.isNullOrEmpty()) return
        descDialog?.dismissAllowingStateLoss()
        val title = activity.getString(R.string.room_public_notice_title)
        descDialog = CommonDescDialog.CommonDescDialogBuilder()
            .withTitle(title)
            .withContent(notice)
            .build()
        descDialog?.show(childFragmentManager, CommonDescDialog::class.java.name)
    }

    /**
     * Maps a task action type to a click on the matching bottom control. Type 4 clicks only when
     * the wheel is on screen, type 5 only while RTC is connecting, and other types do nothing.
     */
    private fun triggerBottomActionOf(type: Int) {
        when (type) {
            1 -> itemView.findViewById<ImageView>(R.id.room_bottom_gift).callOnClick()
            2 -> itemView.findViewById<ImageView>(R.id.room_bottom_input).callOnClick()
            3 -> itemView.findViewById<LinearLayout>(R.id.room_guard_layout).callOnClick()
            4 -> {
                val isShow = itemView.findViewById<RelativeLayout>(R.id.room_bottom_wheel).isShown
                if (isShow) {
                    itemView.findViewById<ImageView>(R.id.lucky_wheel_icon).callOnClick()
                }
            }

            5 -> if (viewModel.isRtcConnecting) {
                itemView.findViewById<GameControlIcon>(R.id.room_bottom_call).callOnClick()
            }
        }
    }

    /**
     * Owners always see the notice entry; others see it only when the notice is not empty. When
     * the popup is due, it opens after NOTICE_SHOW_DELAY and closes NOTICE_SHOW_IN_DELAY later,
     * about 1 s and 4 s after binding. andThen starts the second timer only after the first one
     * completes, and the chain is held in disposables so a reset cancels it.
     */
    private fun updatePublicNotice(notice: String?) {
        if (viewModel.isRoomOwner) {
            itemView.findViewById<LinearLayout>(R.id.room_public_notice).setVisible(true)
        } else {
            itemView.findViewById<LinearLayout>(R.id.room_public_notice).setVisible(!notice.isNullOrEmpty())
            if (viewModel.shouldShowNoticePopup()) {
                val start = Completable.timer(NOTICE_SHOW_DELAY, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(Action { showPublicNoticeDialog(notice) })
                val end = Completable.timer(NOTICE_SHOW_IN_DELAY, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(Action { descDialog?.dismissAllowingStateLoss() })
                disposables.add(start.andThen(end).subscribe())
            }
        }
    }

    /**
     * The URL is stored in the anchor info before the template check, so template-four rooms keep
     * it without drawing it. An empty URL leaves the current background as it is.
     */
    private fun applyThemeUrl(url: String) {
        viewModel.roomAnchorInfo?.roomInfo?.themeUrl = url
        if (viewModel.isTemplateFourRoom()) return
        if (url.isNotEmpty()) {
            ImageHelper.loadUrl(itemView.findViewById(R.id.room_theme_bg), url)
        }
    }

    /**
     * Fills every widget from one anchor info. The cat-dog call passes 5000 as the bubble delay
     * instead of the default 500, and a temporarilyStatus above 0 reports the anchor as being in
     * the background.
     */
    private fun bindRoomInfo(info: RoomAnchorInfo) {
        itemView.findViewById<MarqueeTextView>(R.id.room_anchor_title).text = info.roomInfo?.liveTitle ?: ""
        updatePublicNotice(info.roomInfo?.roomNotice)
        updateGuardView(info.guardInfo)
        applyThemeUrl(info.roomInfo?.themeUrl ?: "")
        updatePopularity(info.roomInfo?.popularity ?: 0)
        updateContributeAvatars(info.rankTopThree ?: emptyList())
        setTotalIncome(info.roomInfo?.totalIncome ?: 0)
        updateHourRank(info.hourListInfo?.hourRank ?: 0, info.hourListInfo?.groupName)
        updateCatDogBattle(info.catDogBattle, 5000)
        if ((info.roomInfo?.temporarilyStatus ?: 0L) > 0L) {
            ToastUtil.showToastRes(R.string.room_anchor_in_background)
        }
        // Without an icon, the bundled task icon is used. The whole task section is skipped when
        // dailyTask is null.
        info.dailyTask?.let {
            if (it.icon.isNullOrEmpty()) {
                ImageHelper.loadResource(itemView.findViewById(R.id.room_bottom_task), R.drawable.ic_room_bottom_task)
            } else {
                ImageHelper.loadUrl(itemView.findViewById(R.id.room_bottom_task), it.icon)
            }
            updateTaskCount(it.count)
        }
    }

    /**
     * Delays, in seconds, for the notice popup timers.
     */
    companion object {
        private const val NOTICE_SHOW_DELAY = 1L
        private const val NOTICE_SHOW_IN_DELAY = 3L
    }
}

/*
 * Shows a red-packet popup for a voice room and walks the user through claiming it. onViewCreated
 * binds the cover and sender, picks the main button's look through resolveButtonAction and
 * refreshButton, and routes clicks to follow, join, gift-send, grab (lotteryOpen) or open
 * (openRedpacket) requests. Gift-gated packets first send a gift through the room gift view model.
 * Its send result, observed here, then triggers the grab or open, while the companion flag
 * isShowing blocks a second gift meanwhile. Results flip the card and switch to the result stage,
 * and the rank list switches to the opened stage. All subscriptions live in one
 * CompositeDisposable that is cleared on dismiss.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryResult
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketRankUser
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventMeJoinFamily
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserBalanceUpdate
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserFollowUpdate
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomBasicModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomGiftModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomBasicViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Both constructor arguments are optional, but moduleView must be set before the view is created,
 * because onViewCreated and the lazy viewModel dereference it with !!.
 */
class RedpacketDialog(
    moduleView: RoomBasicModuleView? = null,
    redpacketEntity: RedpacketEntity = RedpacketEntity()
) : BaseDialogFragment() {

    /**
     * Supplies the view-model store, the factory and the gift module, and is public so callers can
     * set it after construction.
     */
    var moduleView: RoomBasicModuleView? = moduleView
    /**
     * The packet being shown: every request and button decision reads it, and onDismiss hands it
     * back through listener.
     */
    private var redpacket: RedpacketEntity = redpacketEntity

    /**
     * Built on first use from moduleView, which serves as both the ViewModelStore source and the
     * factory, so this resolves the RoomBasicViewModel held in the module's store.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            moduleView!!.viewModelStore() as ViewModelStore,
            moduleView!!
        )
            .get(RoomBasicViewModel::class.java)
    }
    /**
     * Holds the event-bus subscription, the network calls and the countdown; clearing it in
     * onDismiss cancels whatever is still pending.
     */
    private val disposables = CompositeDisposable()
    /**
     * The current one-second countdown subscription, kept so that a tick which finds the deadline
     * passed can remove it from disposables, which also disposes it.
     */
    private var countdownDisposable: Disposable? = null
    private val redpacketRankAdapter by lazy { RedpacketRankAdapter() }

    /**
     * Called from onDismiss with the packet as it stands at dismissal.
     */
    var listener: ((redpacket: RedpacketEntity) -> Unit)? = null

    /**
     * isShowing belongs to the companion, so it is shared by every dialog instance. It is set
     * before a gift send and cleared in onStart and when a gift send result arrives, so repeat
     * clicks cannot send another gift while one is pending.
     */
    companion object {

        //正在打开红包 防止重复发礼物
        var isShowing: Boolean = false
            set(value) {
                field = value
            }

        //主界面
        const val STAGE_MAIN = 1

        //红包结果界面
        const val STAGE_RESULT = 2

        //红包已开界面
        const val STAGE_OPENED = 3

        /**
         * The ACTION_ values are compared directly with redpacket.receiveType, so each doubles as
         * a receive-type code; ACTION_OPEN (0) is also produced locally for the sender or anchor.
         */
        private const val ACTION_OPEN = 0

        private const val ACTION_FOLLOW = 1

        private const val ACTION_GIFT_LIMIT = 2

        private const val ACTION_GIFT_SEND = 3

        private const val ACTION_GRAB = 4

        private const val ACTION_COUNTDOWN = 5

        private const val ACTION_JOIN = 6
    }

    /**
     * The setter only replaces the entity; the cover, sender and button were bound in
     * onViewCreated and are not redrawn by this setter.
     */
    var redpacketEntity: RedpacketEntity
        get() = redpacket
        set(value) {
            redpacket = value
        }

    /**
     * Wires every click, the join and gift-result listeners and the rank list, then draws the
     * button for the current packet and starts on STAGE_MAIN.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.redpacketClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<ImageView>(R.id.redpacketMidRobBtn).setOnClickListener {
            // Passing isClick true lets a grab-type packet stay a grab even for the sender or
            // anchor.
            val clickAction = resolveButtonAction(true)
            // A countdown packet grabs only once endTime is zero or past; a click before that does
            // nothing while the countdown text keeps running.
            if (clickAction == ACTION_COUNTDOWN) {
                //点击抢红包，再次确认
                if (redpacket.endTime != 0L && redpacket.endTime - System.currentTimeMillis() > 0) {
                    //有倒计时 但没结束  继续等
                } else {
                    //倒计时结束 可以去抢了
                    grabRedpacket()
                }
            } else if (clickAction == ACTION_FOLLOW && !viewModel.isFollowed()) {
                //点击关注，再次确认
                requestFollow()
            } else if (clickAction == ACTION_JOIN) {//公会红包
                // A join packet opens directly for guards and the room owner. Anyone else is
                // routed to the anchor's guard action, and the button is redrawn later when
                // UIEventMeJoinFamily arrives.
                if (viewModel.isGuardOrRoomOwner()) {
                    openRedpacket()
                } else {
                    val roomGuardInfo = viewModel.roomAnchorInfo?.guardInfo
                    context?.let {
                        // Nothing happens if the fragment has no context; the route action is null
                        // when the anchor info or its guard info is null.
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                            it,
                            roomGuardInfo?.action
                        )
                    }
                }
            } else {
                // The remaining cases are gift-limit, gift-send, grab, open and a follow packet
                // already followed; that last one matches none of the gift conditions below and so
                // opens.
                val redLimitProdActionId = redpacket.redLimitProd?.id
                // The anchor info matters only for gift-limit, where redPaySt 0 is the case that
                // sends a gift first.
                val roomAnchorInfo = if (clickAction == ACTION_GIFT_LIMIT) {
                    viewModel.roomAnchorInfo
                } else {
                    null
                }
                // A gift is sent first only when the packet names a gift id and one of these
                // holds: gift-limit with redPaySt 0, gift-send, or grab for someone who is neither
                // the sender nor the anchor. Example: with receiveType 4, a viewer who is not the
                // sender and a non-empty redLimitProd id, the gift goes out and the grab waits for
                // the send result.
                if (!redLimitProdActionId.isNullOrEmpty() &&
                    (
                            clickAction == ACTION_GIFT_LIMIT && roomAnchorInfo != null && roomAnchorInfo.redPaySt == 0 ||
                                    clickAction == ACTION_GIFT_SEND ||
                                    clickAction == ACTION_GRAB && !isSenderOrSelf()
                            )
                ) {
                    // A user without a bound mobile number gets the bind alert instead of a gift
                    // send.
                    if (!showBindAlert()) {
                        // Until the send-result observer below or onStart clears isShowing, repeat
                        // clicks are ignored.
                        if (!isShowing) {
                            isShowing = true
                            val giftViewModel =
                                moduleView!!.getModule(RoomGiftModuleView::class).viewModel
                            // Sends the redLimitProd gift to the anchor seat, with the id
                            // defaulting to empty and the count to 1. What happens next is driven
                            // by the getGiftSendResult observer, not by this call.
                            giftViewModel.sendGift(
                                redpacket.redLimitProd?.id ?: "", redpacket.redLimitProd?.num ?: 1,
                                0, 0L, 0, false, giftViewModel.getAnchorSeatKey()
                            )
                        }
                    }
                } else {
                    // When no gift is needed, grab packets grab and everything else opens.
                    if (clickAction == ACTION_GRAB) {
                        grabRedpacket()
                    } else {
                        openRedpacket()
                    }
                }
            }
        }

        // The rank list is vertical; pulling in both directions is switched off further down.
        view.findViewById<PullRecyclerView>(R.id.redpacetRankList).setLayoutManager(
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        )
        // With no item animator, rows replaced by setRankUsers appear without change animations.
        view.findViewById<PullRecyclerView>(R.id.redpacetRankList).mRecyclerView.itemAnimator = null
        // This link fetches the rank list, and only a successful fetch switches to STAGE_OPENED.
        view.findViewById<TextView>(R.id.redpacketOther).setOnClickListener {
            loadRankList()
        }
        // A null or empty cover URL leaves the cover view unloaded.
        redpacket.cover?.run {
            if (this.isNotEmpty()) {
                ImageHelper.loadUrl(view.findViewById<SimpleDraweeView>(R.id.redpacketCover), this)
            }
        }
        redpacket.sender?.run {
            ImageHelper.loadUrl(view.findViewById<SimpleDraweeView>(R.id.redpacketSenderAvatar), this.avatarUrl)
            view.findViewById<TextView>(R.id.redpacketSenderName).text = this.nickname
        }
        // The back arrow, visible only on STAGE_OPENED, returns to the result stage if a result
        // has been shown and to the main stage otherwise.
        view.findViewById<ImageView>(R.id.redpacketback).setOnClickListener {
            if (resultShown) {
                showStage(STAGE_RESULT)
            } else {
                showStage(STAGE_MAIN)
            }
        }
        // Joining a family can change isGuardOrRoomOwner, so a dialog showing a join packet
        // redraws its button.
        disposables.add(
                RxBus.subscribe(
                    UIEventMeJoinFamily::class
                ) {
                    // isAdded and isVisible keep refreshButton's requireView calls from running
                    // while the dialog is hidden, since this subscription lives until dismissal.
                    if (isAdded && isVisible) {
                        val clickAction = resolveButtonAction(false)
                        if (clickAction == ACTION_JOIN) {
                            refreshButton()
                        }
                    }
                }
            )

        // Observed with the dialog as lifecycle owner. Only the arrival of a result is used, not
        // its content, and isShowing is cleared even when the dialog is not visible.
        moduleView!!.getModule(RoomGiftModuleView::class)
            .viewModel.getGiftSendResult().observe(this, Observer<RoomGiftSendResult> { result ->
                isShowing = false
                // Checks the raw receiveType, not resolveButtonAction, so the sender's own gift result
                // also goes on to grab or open. Gift-limit proceeds only once the room reports
                // redPaySt 1.
                if (isAdded && isVisible &&
                    (
                            (redpacket.receiveType == ACTION_GIFT_LIMIT && viewModel.roomAnchorInfo?.redPaySt == 1) ||
                                    redpacket.receiveType == ACTION_GIFT_SEND ||
                                    redpacket.receiveType == ACTION_GRAB
                            )
                ) {
                    if (redpacket.receiveType == ACTION_GRAB) {
                        grabRedpacket()
                    } else {
                        openRedpacket()
                    }
                }
            })

        // Paging is off in both directions, because loadRankList fills the list in one go.
        view.findViewById<PullRecyclerView>(R.id.redpacetRankList).setCanPullDown(false)
        view.findViewById<PullRecyclerView>(R.id.redpacetRankList).setCanPullUp(false)
        view.findViewById<PullRecyclerView>(R.id.redpacetRankList).setAdapter(redpacketRankAdapter)
        // refreshButton may start the countdown; it runs here once per view creation, and join
        // events are its only other caller.
        refreshButton()
        showStage(STAGE_MAIN)
    }

    /**
     * Picks which action the main button stands for. A click on a grab packet (4) stays 4.
     * Otherwise the sender or anchor gets 0 (open) for every type except countdown (5), and anyone
     * else gets the raw receiveType. Example: receiveType 3 seen by the anchor resolves to 0, both
     * when drawing and on click, so the anchor opens without a gift.
     */
    private fun resolveButtonAction(isClick: Boolean): Int {
        val receiveType = redpacket.receiveType
        val senderPfid = redpacket.senderPfid
        if (isClick && receiveType == ACTION_GRAB) {
            //点击抢红包时，发送者本人也按抢红包处理
            return ACTION_GRAB
        } else if (isSenderOrSelf() && receiveType != ACTION_COUNTDOWN) {
            //如果是发送者本人，显示点击立即打开
            return ACTION_OPEN
        }
        return receiveType
    }

    /**
     * True when the current user sent the packet or is the room's anchor; both count as the sender
     * side here.
     */
    private fun isSenderOrSelf(): Boolean {

        return AuthSession.isCurrentUser(redpacket.senderPfid) ||
                AuthSession.isCurrentUser(viewModel.anchorUserId)
    }

    /**
     * Sets the main button image and the tip under it from the resolved action, and clears the tip
     * where the button simply opens. An empty tip hides the tips view.
     */
    private fun refreshButton() {
        val clickAction = resolveButtonAction(false)
        // Starts as the packet's condition; the branches below replace or clear it.
        var receiveRequire: CharSequence? = redpacket.condition
        when (clickAction) {

            ACTION_OPEN -> {
                requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.ic_open_redpacket)
                receiveRequire = ""
            }
            // A follow packet falls back to the red_pack_follow string when its condition is
            // empty.
            ACTION_FOLLOW -> {
                if (viewModel.isFollowed()) {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.ic_open_redpacket)
                    receiveRequire = ""
                } else {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.follow_red_btn)
                    if (receiveRequire.isNullOrEmpty())
                        receiveRequire = context?.getString(R.string.red_pack_follow).toString()
                }
            }
            // Gift-limit shows the gift button only when the anchor info is loaded and redPaySt is
            // 0; null anchor info draws the open button.
            ACTION_GIFT_LIMIT -> {
                val roomAnchorInfo = viewModel.roomAnchorInfo
                if (roomAnchorInfo != null && roomAnchorInfo.redPaySt == 0) {
                    //激活房间，显示送礼物
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.gift_red_btn)
                    receiveRequire = redpacket.redLimitProd?.desc ?: ""
                } else {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.ic_open_redpacket)
                    receiveRequire = ""
                }
            }
            ACTION_GIFT_SEND -> {

                requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.gift_red_btn)
                receiveRequire = redpacket.redLimitProd?.desc ?: ""
            }
            ACTION_GRAB -> {
                requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.gift_red_btn)
                receiveRequire = redpacket.redLimitProd?.desc ?: ""
            }
            // Countdown keeps the condition as the tip and leaves the image and the timer text to
            // startCountdown.
            ACTION_COUNTDOWN -> {
                //倒计时
                startCountdown()
            }
            // Non-members see the join image, with the condition as the tip.
            ACTION_JOIN -> {
                if (viewModel.isGuardOrRoomOwner()) {//已加入
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn)
                        .setImageResource(R.drawable.ic_open_redpacket)
                    receiveRequire = ""
                } else {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn)
                        .setImageResource(R.mipmap.ic_redpacket_join)
                }
            }
        }
        // A null or empty description keeps whatever text the view already has.
        if (redpacket.description?.isNotEmpty() == true) {
            requireView().findViewById<TextView>(R.id.redpacketMidDescription).text = redpacket.description
        }

        requireView().findViewById<TextView>(R.id.tvReceiveTips).text = receiveRequire

        requireView().findViewById<TextView>(R.id.tvReceiveTips).setVisible(
            !receiveRequire.isNullOrEmpty()
        )
    }

    /**
     * The grab path runs the bind check, then calls lotteryOpen. Success and API errors both go to
     * the gift-style result card (exclusive flag true), while other errors only show a toast and
     * stay on the main stage.
     */
    private fun grabRedpacket() {
        if (showBindAlert()) return
        // Reads the property once, so the request uses the entity that is current at the click.
        val redpacket = redpacket
        // Disabled to stop repeat taps while the call is pending; doFinally re-enables it on
        // success, on error or on disposal.
        requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).isEnabled = false
        disposables.add(
            RoomRepository.lotteryOpen(viewModel.liveId, redpacket.id).doFinally(
                Action {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).isEnabled = true
                }
            ).subscribe(
                Consumer<LotteryResult> {
                    showResult(null, null, it, true)
                },
                Consumer<Throwable> {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).isEnabled = true
                    // API errors are shown on the result card; all other failures only show a
                    // toast.
                    if (ErrorHelper.isApiException(it)) {
                        showResult(null, ErrorHelper.getErrorMessage(it), null, true)
                    } else {
                        ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                    }
                }
            )
        )
    }

    /**
     * Returns true when it showed the bind alert, which callers take as a reason to stop. With no
     * context it returns false and lets the action go on.
     */
    private fun showBindAlert(): Boolean {
        if (context != null && !AuthSession.isMobileBound) {
            val title = context!!.getString(R.string.redpacket_get_err)
            val content = context!!.getString(R.string.redpacket_get_err_bind)
            val bindConfirm = context!!.getString(R.string.to_bind)
            val cancelStr = context!!.getString(R.string.cancel)
            // Confirm routes to ActionCodes.actionCode6 through the app route parser, and cancel
            // uses the no-op DismissAlertAction; the alert is tagged with its class name in
            // childFragmentManager.
            CommonAlertDialog.Builder().withTitle(title).withContent(content)
                .withConfirmCallback(bindConfirm) {
                    context!!.run {
                        val mobileBindAction =
                            ActionCodes.actionCode6
                        val routeAction = ActionEntity()
                        routeAction.id = mobileBindAction
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                            this,
                            routeAction
                        )
                    }
                }.withCancelCallback(cancelStr, DismissAlertAction).withCancelable(true).build()
                .show(childFragmentManager, CommonAlertDialog::class.java.name)
            return true
        }
        return false
    }

    /**
     * The open path works like grabRedpacket but calls openRedpacket with the sender, live id and
     * packet id, and shows the money-style result (exclusive flag false).
     */
    private fun openRedpacket() {
        if (showBindAlert()) return
        val redpacket = redpacket
        requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).isEnabled = false
        disposables.add(
            RoomRepository.openRedpacket(
                redpacket.senderPfid,
                viewModel.liveId,
                redpacket.id
            ).doFinally(
                Action { requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).isEnabled = true }
            ).subscribe(
                Consumer<RedpacketResult> {
                    showResult(it, null, null, false)
                },
                Consumer<Throwable> {
                    requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).isEnabled = true
                    if (ErrorHelper.isApiException(it)) {
                        showResult(null, ErrorHelper.getErrorMessage(it), null, false)
                    } else {
                        ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                    }
                }
            )
        )
    }

    /**
     * Flips the root around the Y axis: 200 ms to -180 degrees, then an 800 ms 0-5-0 wobble with
     * overshoot, 1000 ms in all.
     */
    private fun playFlipAnimation() {
        val anim1 = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.redpacketDialogRoot),
            "rotationY",
            0f,
            -180f
        ).apply {
            duration = 200
        }

        // This animation starts from 0 rather than -180, so after the flip the card snaps back
        // face-on and then wobbles.
        val anim2 = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.redpacketDialogRoot),
            "rotationY",
            0f,
            5f,
            0f
        ).apply {
            interpolator = OvershootInterpolator()
            duration = 800
        }
        AnimatorSet().apply {
            playSequentially(anim1, anim2)
            start()
        }
    }

    /**
     * Shows an m:ss countdown to endTime while it is in the future, ticking every second starting
     * with an immediate first tick; otherwise it hides the timer and shows the open image.
     */
    private fun startCountdown() {
        // endTime must be positive and still ahead; a zero or past endTime draws the open button
        // instead.
        if (redpacket.endTime > 0L && redpacket.endTime - System.currentTimeMillis() > 0) {
            requireView().findViewById<TextView>(R.id.redpacketMidRobText).setVisible(true)
            requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.ic_redpacket_get)
            disposables.add(
                Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Long> {
                            // Whole seconds left, truncated toward zero. Example: 125400 ms left
                            // gives 125, shown as 2:05, and anything from 999 ms left to 999 ms
                            // over gives 0, shown as 0:00.
                            val timeOffset = (redpacket.endTime - System.currentTimeMillis()) / 1000
                            // Once at least a full second past endTime, this subscription is
                            // removed and startCountdown runs again, now taking the else branch.
                            if (timeOffset < 0) {
                                countdownDisposable?.let { disposables.remove(it) }
                                startCountdown()
                                return@Consumer
                            }
                            // Minutes, then seconds padded to two digits: 65 gives 1:05.
                            requireView().findViewById<TextView>(R.id.redpacketMidRobText).text =
                                String.format("%d:%02d", timeOffset / 60, timeOffset % 60)
                        },
                        Consumer<Throwable> {
                        }
                    ).also { countdownDisposable = it }
            )
        } else {
            requireView().findViewById<TextView>(R.id.redpacketMidRobText).setVisible(false)
            requireView().findViewById<ImageView>(R.id.redpacketMidRobBtn).setImageResource(R.drawable.ic_open_redpacket)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_redpacket, container, false)
    }

    /**
     * Hands the packet to listener, then cancels pending requests, the join subscription and the
     * countdown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs before disposables.clear().
        listener?.invoke(redpacket)
        disposables.clear()
    }

    /**
     * Clears isShowing whenever the dialog starts and sizes it to 80% of the screen width, with
     * height equal to width / 0.704. Example: a screen 1080 px wide gives 864 by 1227.
     */
    override fun onStart() {
        super.onStart()
        isShowing = false
        val screenWidth = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        setCenterPopupAttr(
            screenWidth,
            (
                    screenWidth / 0.704
                    ).toInt()
        )
    }

    /**
     * Set by showResult; it decides where the back arrow returns.
     */
    var resultShown = false

    /**
     * Switches between three fixed layouts. STAGE_MAIN shows the cover, button and sender on a
     * transparent root. STAGE_RESULT swaps the cover and button for the result block on the opened
     * background. STAGE_OPENED keeps only the back arrow, the rank title and the rank list. Any
     * other value changes nothing.
     */
    private fun showStage(stage: Int) {
        when (stage) {
            STAGE_MAIN -> {
                requireView().findViewById<SimpleDraweeView>(R.id.redpacketCover).setVisible(true)
                requireView().findViewById<LinearLayout>(R.id.redpacketMidRobContainer).setVisible(true)
                requireView().findViewById<LinearLayout>(R.id.redpacketMidResultContainer).setVisible(
                    false
                )
                requireView().findViewById<TextView>(R.id.redpacketOther).setVisible(true)
                requireView().findViewById<SimpleDraweeView>(R.id.redpacketSenderAvatar).setVisible(
                    true
                )
                requireView().findViewById<TextView>(R.id.redpacketSenderName).setVisible(true)
                requireView().findViewById<ImageView>(R.id.redpacketback).setVisible(false)
                requireView().findViewById<TextView>(R.id.redpacketRank).setVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.redpacketDialogRoot).setBackgroundResource(R.color.transparent)
                requireView().findViewById<PullRecyclerView>(R.id.redpacetRankList).setVisible(
                    false
                )
            }
            STAGE_RESULT -> {
                requireView().findViewById<SimpleDraweeView>(R.id.redpacketCover).setVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.redpacketDialogRoot)
                    .setBackgroundResource(R.drawable.bg_redpacket_opened)
                requireView().findViewById<LinearLayout>(R.id.redpacketMidRobContainer).setVisible(
                    false
                )
                requireView().findViewById<LinearLayout>(R.id.redpacketMidResultContainer).setVisible(
                    true
                )
                requireView().findViewById<TextView>(R.id.redpacketOther).setVisible(true)
                requireView().findViewById<SimpleDraweeView>(R.id.redpacketSenderAvatar).setVisible(
                    true
                )
                requireView().findViewById<TextView>(R.id.redpacketSenderName).setVisible(true)
                requireView().findViewById<ImageView>(R.id.redpacketback).setVisible(false)
                requireView().findViewById<TextView>(R.id.redpacketRank).setVisible(false)
                requireView().findViewById<PullRecyclerView>(R.id.redpacetRankList).setVisible(
                    false
                )
            }
            STAGE_OPENED -> {
                requireView().findViewById<SimpleDraweeView>(R.id.redpacketCover).setVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.redpacketDialogRoot)
                    .setBackgroundResource(R.drawable.bg_redpacket_opened)
                requireView().findViewById<LinearLayout>(R.id.redpacketMidRobContainer).setVisible(
                    false
                )
                requireView().findViewById<LinearLayout>(R.id.redpacketMidResultContainer).setVisible(
                    false
                )
                requireView().findViewById<TextView>(R.id.redpacketOther).setVisible(false)
                requireView().findViewById<SimpleDraweeView>(R.id.redpacketSenderAvatar).setVisible(
                    false
                )
                requireView().findViewById<TextView>(R.id.redpacketSenderName).setVisible(false)
                requireView().findViewById<ImageView>(R.id.redpacketback).setVisible(true)
                requireView().findViewById<TextView>(R.id.redpacketRank).setVisible(true)
                requireView().findViewById<PullRecyclerView>(R.id.redpacetRankList).setVisible(true)
            }
        }
    }

    /**
     * Follows the anchor, posts UIEventUserFollowUpdate so other views can update, then opens the
     * packet without a second click. Errors only show a toast through FollowErrorConsumer.
     */
    private fun requestFollow() {
        disposables.add(
            RoomRepository.followRoomUser(viewModel.liveId, viewModel.anchorUserId, 1)
                .subscribe(
                    Consumer<String> {
                        RxBus.post(
                            UIEventUserFollowUpdate(
                                viewModel.anchorUserId,
                                true
                            )
                        )
                        openRedpacket()
                    },
                    FollowErrorConsumer
                )
        )
    }

    /**
     * Fetches the ranks, with the flag true for grab and countdown packets. Only success switches
     * to STAGE_OPENED; errors show a toast and leave the stage as it is.
     */
    private fun loadRankList() {
        val redpacket = redpacket
        disposables.add(
            RoomRepository.getRedpacketRankList(
                redpacket.senderPfid,
                viewModel.liveId,
                redpacket.id,
                redpacket.receiveType == ACTION_GRAB || redpacket.receiveType == ACTION_COUNTDOWN
            )
                .subscribe(
                    Consumer<List<RedpacketRankUser>> {
                        // Replaces the adapter rows with the fetched users before the stage
                        // switch.
                        redpacketRankAdapter.setRankUsers(it)
                        requireView().findViewById<PullRecyclerView>(R.id.redpacetRankList).emptyCheck(null)
                        showStage(STAGE_OPENED)
                    },
                    RankErrorConsumer
                )
        )
    }

    /**
     * Fills the result card and moves to STAGE_RESULT. Each caller here passes only one of
     * redpacketResult, luckyResult or err, and isExclusiveRedpacket picks the gift layout (grab)
     * or the money layout (open).
     */
    private fun showResult(
        redpacketResult: RedpacketResult?,
        err: String?,
        luckyResult: LotteryResult?,
        isExclusiveRedpacket: Boolean
    ) {
        playFlipAnimation()
        requireView().findViewById<LinearLayout>(R.id.redpacketMidMoneyResultContainer).setVisible(
            !isExclusiveRedpacket
        )
        requireView().findViewById<LinearLayout>(R.id.redpacketMidGiftResultContainer).setVisible(
            isExclusiveRedpacket
        )
        // Set before the layout so the back arrow returns here from the rank list.
        resultShown = true
        // The gift container starts hidden and appears only with a lottery result, so an error
        // shows just the error text.
        if (isExclusiveRedpacket) {
            //礼物红包
            requireView().findViewById<RelativeLayout>(R.id.resultGiftContainer).setVisible(false)
            if (luckyResult != null) {
                requireView().findViewById<RelativeLayout>(R.id.resultGiftContainer).setVisible(
                    true
                )
                requireView().findViewById<TextView>(R.id.resultGiftError).setVisible(false)
                ImageHelper.loadUrl(
                    requireView().findViewById<SimpleDraweeView>(R.id.resultGift),
                    luckyResult.image
                )
                // The label is name*num: name Rose and num 3 give Rose*3, and a null name gives
                // *3.
                requireView().findViewById<TextView>(R.id.resultGiftDes).text =
                    (luckyResult.name ?: "") + '*' + luckyResult.num
            }
            if (!err.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.resultGiftError).text = err
            }
        } else {
            // An openGold of 0 or less shows the exception text instead of the amount; for
            // example, openGold 0 hides the number.
            if (redpacketResult != null) {
                requireView().findViewById<TextView>(R.id.redpacketMidResultException).setVisible(
                    redpacketResult.openGold <= 0
                )
                requireView().findViewById<TextView>(R.id.redpacketMidResultNum).setVisible(
                    redpacketResult.openGold > 0
                )
                requireView().findViewById<TextView>(R.id.redpacketMidResultNum).text =
                    redpacketResult.openGold.toString()

                requireView().findViewById<TextView>(R.id.redpacketMidResultTotal).text =
                    String.format(
                        getString(R.string.total_money),
                        redpacketResult.totalGold
                    )
                // Writes the returned balance into the session user and posts
                // UIEventUserBalanceUpdate so balance views refresh.
                AuthSession.authUser.balance = redpacketResult.balance
                RxBus.post(UIEventUserBalanceUpdate())
                // The best-luck line is filled only when the result carries one; otherwise its
                // text stays as it was.
                redpacketResult.bestLuck?.run {
                    requireView().findViewById<TextView>(R.id.redpacketMidResultBest).text =
                        String.format(
                            getString(R.string.room_redpacket_result),
                            this.nickname,
                            this.openGold
                        )
                }
            }
            // An error hides the total, the amount and the divider and shows only the message.
            if (!err.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.redpacketMidResultTotal).setVisible(
                    false
                )
                requireView().findViewById<TextView>(R.id.redpacketMidResultException).setVisible(
                    true
                )
                requireView().findViewById<TextView>(R.id.redpacketMidResultNum).setVisible(
                    false
                )
                requireView().findViewById<ImageView>(R.id.ivDivide).setVisible(false)
                requireView().findViewById<TextView>(R.id.redpacketMidResultException).text =
                    err ?: ""
            }
        }
        // The stage switch comes last, after all result views are filled.
        showStage(STAGE_RESULT)
    }
}

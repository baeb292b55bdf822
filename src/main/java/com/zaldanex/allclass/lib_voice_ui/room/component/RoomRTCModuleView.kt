/*
 * Drives the room's bottom call button and the RTC prompts around it, reacting to button taps, to
 * socket events received through RxBus, and to result LiveData from RoomRTCViewModel. Nearly every
 * path ends in setMuteState, which writes the applying flag into the view model and redraws the
 * call icon from it. Two RxJava timers, two lazily built popups, a join-request dialog and two
 * alert dialogs are shared across handlers, and onHide tears all of them down. bindViews wires the
 * clicks, observeViewModel attaches the LiveData observers and markLoaded registers the bus
 * subscriptions.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_utils.PermissionUtils
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventAcceptRTCApply
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventApplyJoinRTC
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventApplyRTCCount
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionKick
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionMute
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionUnMute
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRejectRTCApply
import com.zaldanex.allclass.lib_voice_ui.room.component.view.AcceptPromptPopup
import com.zaldanex.allclass.lib_voice_ui.room.component.view.ApplyJoinDialogHelper
import com.zaldanex.allclass.lib_voice_ui.room.component.view.ApplyPromptPopup
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GameControlIcon
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomRTCViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RoomRTCModuleView constructor(viewModelStoreHolder: ViewModelStoreHolder) :
    AbstractModuleView<RoomRTCViewModel>(viewModelStoreHolder) {
    /**
     * Built on first access from the holder cast to ViewModelStore, with this module as the
     * factory; the cast throws if the holder is not a ViewModelStore.
     */
    override val viewModel: RoomRTCViewModel by lazy {
        ViewModelProvider(this.viewModelStoreHolder as ViewModelStore, this).get(RoomRTCViewModel::class.java)
    }

    /**
     * Each dialog field keeps only the most recent instance, so that onHide can dismiss it.
     */
    private var reloadDialog: CommonAlertDialog? = null
    private var leaveRoomDialog: CommonAlertDialog? = null
    /**
     * The popups are lazy, but onHide calls dismiss on them, which builds them even if no tooltip
     * was ever shown.
     */
    private val acceptRTCPrompt by lazy { AcceptPromptPopup(context) }
    private var applyJoinPrompt: ApplyJoinDialogHelper? = null
    private val applyRTCPrompt by lazy { ApplyPromptPopup(context) }

    /**
     * The timers are kept so they can be disposed before rescheduling and when the module hides.
     */
    private var applyTimeoutTimer: Disposable? = null
    private var successTipTimer: Disposable? = null

    /**
     * 连麦或者取消连麦
     */
    private fun handleCallAction() {
        // Without audio permission a tap does nothing here.
        if (!checkRtcPermission()) {
            return
        }
        with(viewModel) {
            // In a call, action 2 is sent when the mic is muted and 1 otherwise; for example, a
            // muted mic sends manageRtcUser(2).
            if (isRtcEnabled) {//正在连麦
                val action = if (isMicMuted) {
                    2
                } else {
                    1
                }
                manageRtcUser(action)
            } else {
                // The owner calls manageRtcRole(1) without applying, a pending applicant tapping
                // again withdraws, and anyone else applies to the anchor.
                if (isRoomOwner) {
                    manageRtcRole(1)
                } else if (isApplying) {
                    waiverRtc()
                } else {
                    applyRtc(anchorUserId)
                }
            }
        }
    }

    /**
     * 申请连麦后，90秒后还未被接受则取消申请
     */
    private fun scheduleApplyTimeout() {
        // Cancelling first makes a repeat apply restart the 90-second window instead of stacking
        // two timers.
        cancelApplyTimeout()
        applyTimeoutTimer = Completable.timer(90, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // On expiry the application is withdrawn, a toast is shown and the icon leaves the
                // applying state.
                viewModel.waiverRtc()
                ToastUtil.showToastRes(R.string.apply_rtc_over_time)
                setMuteState(false)
            }
    }

    /**
     * After 2 seconds the success tooltip appears only if RTC is still enabled at that moment.
     */
    private fun scheduleSuccessTip() {
        cancelSuccessTip()
        successTipTimer = Completable.timer(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (viewModel.isRtcEnabled) {
                    showCallTooltip(R.string.apply_rtc_success_tips)
                }
            }
    }

    /**
     * A null timer is a no-op; the field is not cleared, so later calls rely on the isDisposed
     * check.
     */
    private fun cancelApplyTimeout() {
        applyTimeoutTimer?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    private fun cancelSuccessTip() {
        successTipTimer?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    override fun onHide() {
        super.onHide()
        viewModel.onHide()
        cancelApplyTimeout()
        cancelSuccessTip()
        acceptRTCPrompt.dismiss()
        applyRTCPrompt.dismiss()
        reloadDialog?.dismissAllowingStateLoss()
        leaveRoomDialog?.dismissAllowingStateLoss()
        applyJoinPrompt?.dismiss()
    }

    override fun onShow() {
        super.onShow()
        viewModel.onShow()
    }

    override fun onBackPressed(): Boolean {
        // While in a call, leaving is blocked (false) until the user confirms leaving;
        // confirming leaves RTC and reactivates the fragment.
        if (viewModel.isRtcEnabled) {
            // Any earlier leave dialog is dismissed so only one is ever shown.
            leaveRoomDialog?.run { dismissAllowingStateLoss() }
            leaveRoomDialog = CommonAlertDialog.Builder()
                .withTitle(context.getString(R.string.notification))
                .withContent(context.getString(R.string.leave_room_while_rtc_ing))
                .withCancelCallback(context.getString(R.string.btn_cancel)) {
                    return@withCancelCallback true
                }
                .withConfirmCallback(context.getString(R.string.btn_sure)) {
                    viewModel.leaveRTC()
                    setFragmentActive()
                }
                .build()
            leaveRoomDialog?.show(fragmentManager, CommonAlertDialog::class.java.name)
            return false
        }
        return true
    }

    /**
     * Each call adds another set of subscriptions, and every set handles each event; all of them
     * go into disposables.
     */
    override fun markLoaded() {
        super.markLoaded()
        // Owners only get the manage tooltip. Other users get a dialog offering reject or apply
        // for the event's user and seat, and any earlier dialog is dismissed first. A null userId
        // is sent as an empty string.
        RxBus.subscribe<IMEventApplyJoinRTC>(IMEventApplyJoinRTC::class) { event ->
            if (viewModel.isRoomOwner) {
                showManageTooltip(R.string.apply_rtc_pop_tip)
            } else {
                applyJoinPrompt?.dismiss()
                applyJoinPrompt = ApplyJoinDialogHelper(event, {
                    viewModel.rejectRtc(event.userId ?: "")
                    applyJoinPrompt?.dismiss()
                }, {
                    // Without audio permission the accept button leaves the dialog open.
                    if (checkRtcPermission()) {
                        viewModel.applyRtc(event.userId ?: "", event.seatPosition)
                        applyJoinPrompt?.dismiss()
                    }
                })
                applyJoinPrompt!!.show(fragmentManager)
            }
        }.run { disposables.add(this) }

        RxBus.subscribe<IMEventAcceptRTCApply>(IMEventAcceptRTCApply::class) { event ->
            viewModel.updateMicPosition(event.micPosition)
            if (event.source == 1) {//接受连麦申请
                // Cancelling the timeout here stops it from withdrawing an application that was
                // already accepted.
                if (!viewModel.isRoomOwner) {
                    viewModel.updateRtcStatus(RtcModeSelector.MODE_ONE)
                    setMuteState(false)
                    cancelApplyTimeout()
                    showApplySuccessTip(event.micPosition)
                }
            } else {//同意上麦
                ToastUtil.showToastRes(R.string.accept_rtc_apply_tip)
            }
        }.run { disposables.add(this) }

        RxBus.subscribe<IMEventRejectRTCApply>(IMEventRejectRTCApply::class) { event ->
            val nickName = event.nickname ?: ""
            // Only type 0 also stops the apply timeout and resets the icon; other types just
            // toast. A null nickname becomes empty text.
            if (event.type == 0) {//拒绝申请
                ToastUtil.showToast(context.getString(R.string.user_reject_rtc_apply, nickName))
                cancelApplyTimeout()
                setMuteState(false)
            } else {//拒绝邀请
                ToastUtil.showToast(context.getString(R.string.user_reject_rtc_invite, nickName))
            }
        }.run { disposables.add(this) }

        RxBus.subscribe<IMEventRTCActionKick>(IMEventRTCActionKick::class) {
            viewModel.updateRtcStatus(RtcModeSelector.MODE_TWO)
            setMuteState(false)
            ToastUtil.showToast(context.getString(R.string.kickout_rtc_already))
        }.run { disposables.add(this) }

        // The remote-muted flag is set for everyone, but the owner gets no toast.
        RxBus.subscribe<IMEventRTCActionMute>(IMEventRTCActionMute::class) {
            viewModel.setRemoteMuted(true)
            setMuteState(false)
            if (!viewModel.isRoomOwner) {
                ToastUtil.showToast(context.getString(R.string.manage_rtc_mute_passive_tip))
            }
        }.run { disposables.add(this) }

        RxBus.subscribe<IMEventRTCActionUnMute>(IMEventRTCActionUnMute::class) {
            viewModel.setRemoteMuted(false)
            setMuteState(false)
        }.run { disposables.add(this) }

        RxBus.subscribe<IMEventApplyRTCCount>(IMEventApplyRTCCount::class) {
            // The tooltip shows only when the count rose against the badge; for example, a badge
            // reading 2 and num 3 shows it, while 3 then 1 does not.
            if (viewModel.canManageRoom()) {
                if (updateApplyCount(it.num)) {
                    showManageTooltip(R.string.apply_rtc_pop_tip)
                }
            }
        }.run { disposables.add(this) }
    }

    private fun checkRtcPermission(): Boolean {
        return PermissionUtils.checkAudioPermission(context)
    }

    /**
     * A single popup is shared: it is dismissed if showing, then re-anchored on the call button.
     */
    private fun showCallTooltip(resContent: Int) {
        val applyRTCPrompt = applyRTCPrompt
        if (applyRTCPrompt.isShowing) {
            applyRTCPrompt.dismiss()
        }
        val callBtn = itemView.findViewById<GameControlIcon>(R.id.room_bottom_call)
        applyRTCPrompt.showApplyPrompt(callBtn, context.getString(resContent))
    }

    private fun showManageTooltip(resContent: Int) {
        val acceptRTCPrompt = acceptRTCPrompt
        if (acceptRTCPrompt.isShowing) {
            acceptRTCPrompt.dismiss()
        }
        // Same pattern as the call tooltip, anchored on the manage icon, which must exist.
        val manageBtn = itemView.findViewById<ImageView>(R.id.room_bottom_manage)!!
        acceptRTCPrompt.showAcceptPrompt(
            manageBtn,
            context.getString(resContent)
        )
    }

    private fun showApplySuccessTip(micPosition: Int = 0) {
        // Shown only when RTC is enabled and the mic is muted; micPosition 100 picks
        // apply_boss_success_tips, and any other value, including the default 0, picks
        // apply_rtc_success_tips.
        if (viewModel.isRtcEnabled && viewModel.isMicMuted) {
            showCallTooltip(
                if (micPosition == 100)
                    R.string.apply_boss_success_tips
                else
                    R.string.apply_rtc_success_tips
            )
        }
    }

    override fun bindViews() {
        val call = itemView.findViewById<GameControlIcon>(R.id.room_bottom_call)!!
        // Tapping the count badge fires the manage icon's click listener, so both run the same
        // handler.
        itemView.findViewById<TextView>(R.id.manage_apply_count)!!.setOnClickListener {
            itemView.findViewById<ImageView>(R.id.room_bottom_manage)!!.callOnClick()
        }
        call.setOnClickListener { handleCallAction() }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Anchor info triggers an RTC refresh and an icon reset, and for the owner the delayed
        // success tip.
        viewModel.roomAnchorInfoEvent.observe(fragmentOwner, Observer<RoomAnchorInfo> {
            viewModel.refreshRTCInfo()
            setMuteState(false)
            if (viewModel.isRoomOwner) {
                scheduleSuccessTip()
            }
        })
        // A successful apply shows the pending tooltip, puts the icon in the applying state and
        // starts the 90-second timeout.
        viewModel.applyResult.observe(fragmentOwner, Observer {
            showCallTooltip(R.string.apply_rtc_ing_tips)
            setMuteState(true)
            scheduleApplyTimeout()
        })
        // After a withdrawal the timeout is cancelled so it cannot withdraw a second time.
        viewModel.waiverResult.observe(fragmentOwner, Observer {
            ToastUtil.showToastRes(R.string.waiver_rtc_apply)
            cancelApplyTimeout()
            setMuteState(false)
        })
        viewModel.joinResult.observe(fragmentOwner, Observer {
            viewModel.updateRtcStatus(RtcModeSelector.MODE_ONE)
            setMuteState(false)
            showApplySuccessTip(0)
        })
        // These observers are stateless singletons, so they can be shared safely as object
        // instances.
        viewModel.rejectResult.observe(fragmentOwner, RejectSuccessObserver)
        viewModel.manageResult.observe(fragmentOwner, OpenSeatSuccessObserver)
        viewModel.muteResult.observe(fragmentOwner, Observer { result ->
            val isMuted = result.action == 1
            if (AuthSession.isCurrentUser(result.toUserId)) {
                viewModel.setRemoteMuted(isMuted)
                setMuteState(false)
                ToastUtil.showToastRes(if (isMuted) R.string.manage_rtc_mute_active else R.string.manage_rtc_unmute_active)
            } else {
                val strRes =
                    if (isMuted) R.string.manage_rtc_mute_passive else R.string.manage_rtc_unmute_passive
                ToastUtil.showToast(context.getString(strRes, result.toUserName ?: ""))
            }
        })
        viewModel.setAdminResult.observe(fragmentOwner, Observer { result ->
            if (result.action == 4 || result.action == 5) {
                viewModel.updateRtcStatus(RtcModeSelector.MODE_ONE)
                showApplySuccessTip(0)
            } else {
                viewModel.updateRtcStatus(RtcModeSelector.MODE_TWO)
                ToastUtil.showToastRes(R.string.manage_rtc_leave_active)
            }
            setMuteState(false)
        })
        viewModel.rtcInfoLoaded.observe(fragmentOwner, Observer<Boolean> { result ->
            if (result) {
                if (viewModel.isRtcEnabled) {
                    setMuteState(false)
                }
            } else {
                reloadDialog = CommonAlertDialog.Builder()
                    .withTitle(context.getString(R.string.general_soft_reminder_title))
                    .withContent(context.getString(R.string.load_fail))
                    .withCancelCallback(context.getString(R.string.btn_cancel)) {
                        return@withCancelCallback setFragmentActive()
                    }
                    .withConfirmCallback(context.getString(R.string.reload)) {
                        viewModel.refreshRTCInfo()
                    }
                    .build()
                reloadDialog?.show(fragmentManager, CommonAlertDialog::class.java.name)
            }
        })
        viewModel.rtcConnectedEvent.observe(fragmentOwner, Observer {
            setMuteState(false)
        })
        viewModel.toastEvent.observe(fragmentOwner, ShowStringObserver)
    }

    /**
     * Stores the flag through updateApplyState, then redraws the call icon from RTC state, this
     * flag and the mic state.
     */
    private fun setMuteState(isMuted: Boolean = viewModel.isApplying) {
        viewModel.updateApplyState(isMuted)
        itemView.findViewById<GameControlIcon>(R.id.room_bottom_call)
            .updateIcon(viewModel.isRtcEnabled, isMuted, viewModel.isMicMuted)
    }

    /**
     * The previous count is parsed from the badge text, so empty or non-numeric text gives null
     * and returns false. For example, badge "2" and count 5 returns true, and count 0 hides the
     * badge.
     */
    fun updateApplyCount(applyRTCCount: Int): Boolean {
        val iconManage = itemView.findViewById<ImageView>(R.id.room_bottom_manage)!!
        iconManage.setVisible(applyRTCCount <= 0, true)
        val txtApplyCount = itemView.findViewById<TextView>(R.id.manage_apply_count)!!
        setVisible(txtApplyCount, applyRTCCount > 0)
        val preCount = txtApplyCount.text.toString().toIntOrNull()
        txtApplyCount.text = applyRTCCount.toString()
        return if (preCount == null) {
            return false
        } else {
            applyRTCCount > preCount
        }
    }

    private object OpenSeatSuccessObserver : Observer<ManageResult> {
        override fun onChanged(result: ManageResult) {
            // Only action 4 produces a toast; other manage results are ignored here.
            if (result.action == 4) {
                ToastUtil.showToastRes(R.string.open_rtc_seat_success)
            }
        }
    }

    private object RejectSuccessObserver : Observer<ManageResult> {
        /**
         * Every reject result shows the same toast, including a null value.
         */
        override fun onChanged(t: ManageResult?) {
            ToastUtil.showToastRes(R.string.reject_rtc_success)
        }
    }

    private object ShowStringObserver : Observer<String> {
        /**
         * The view model's message string is shown directly as a toast.
         */
        override fun onChanged(t: String) {
            ToastUtil.showToast(t)
        }
    }

}

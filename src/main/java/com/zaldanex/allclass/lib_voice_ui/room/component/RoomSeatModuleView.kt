/*
 * Runs the seat area of a voice room. It shows or hides the seat layout depending on whether the
 * room is an RTC room, and it feeds seat lists, voice-wave user ids, avatars and hat upgrades from
 * the seat view model and RxBus events into the layout. Seat taps are routed by seat position: 99
 * goes to handleSeatClick, 100 to handleSeatClickStatic, and every other position to
 * showRtcSeatMenu. Each of these checks whether the seat is empty, whether the viewer is host, and
 * whether the occupant is the current user. Applying, leaving and role changes go to the RTC view
 * model taken from RoomRTCModuleView, while gift and user-card actions are handed to other module
 * views.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.view.ViewStub
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.CommonBottomAlertDialog
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_utils.PermissionUtils
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventAvatarUpdateInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventSeatHatUpgrade
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCAnchorList
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomSeatLayout
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.CapUpgradeView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SeatPositionCalculator
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomRTCViewModel
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomSeatViewModel

/**
 * Each dialog field holds at most one live dialog: every show path dismisses the previous instance
 * first, and onHide dismisses all five.
 */
class RoomSeatModuleView(holder: ViewModelStoreHolder) : AbstractModuleView<RoomSeatViewModel>(holder) {

    /**
     * The holder is cast to ViewModelStore and this module is the factory, so every module using
     * the same store gets the same RoomSeatViewModel instance.
     */
    override val viewModel: RoomSeatViewModel by lazy {
        ViewModelProvider(viewModelStoreHolder as ViewModelStore, this).get(RoomSeatViewModel::class.java)
    }
    /**
     * Lazy, so RoomRTCModuleView is only looked up on first use; it must be registered with the
     * module system by then.
     */
    private val rtcViewModel: RoomRTCViewModel by lazy {
        findModuleView(RoomRTCModuleView::class).viewModel
    }
    /**
     * A ViewStub can be inflated only once, so the inflated CapUpgradeView is kept here and every
     * later access reuses it.
     */
    private val capUpgradeView: CapUpgradeView by lazy {
        (rootView.findViewById<ViewStub>(R.id.room_cap_upgrade_view)).inflate() as CapUpgradeView
    }

    private var actionSheetDialog: ActionSheetDialog? = null
    private var bottomAlertDialog: CommonBottomAlertDialog? = null
    private var seatAlertDialog: CommonAlertDialog? = null
    private var clearSeatsDialog: CommonAlertDialog? = null
    private var leaveRoomDialog: CommonAlertDialog? = null

    //region private assistance
    private fun showHostOnlyDialog() {
        seatAlertDialog?.dismissAllowingStateLoss()
        seatAlertDialog = CommonAlertDialog.Builder()
            .withTitle(context.getString(R.string.general_soft_reminder_title))
            .withContent("仅主持人身份可上该麦位")
            .withConfirmCallback("我知道了") {

            }.build()
        seatAlertDialog?.show(childFragmentManager2, CommonAlertDialog::class.java.name)
    }

    /**
     * Handles the host seat (position 99). An empty seat first passes canTakeSeat. Then a user who
     * canBeHost gets the take-host confirmation, and anyone else gets the host-only notice. On an
     * occupied seat, the current user gets the leave sheet and anyone else gets the gift dialog.
     */
    private fun handleSeatClick(seatPosInfo: SeatPosInfo) {
        if (seatPosInfo.isEmpty()) {
            if (canTakeSeat(true)) {
                if (viewModel.canBeHost()) {
                    showUpBossSeatDialog(seatPosInfo)
                } else {
                    showHostOnlyDialog()
                }
            }
        } else {
            if (!handleRtcLeave(seatPosInfo.userInfo?.userId)) {
                showGiftDialog(seatPosInfo)
            }
        }
    }

    /**
     * canTakeSeat gates every seat request on this audio permission check.
     */
    private fun hasRealNamePermission(): Boolean {
        return PermissionUtils.checkAudioPermission(context)
    }

    private fun showRealNameDialog() {
        seatAlertDialog?.dismissAllowingStateLoss()
        seatAlertDialog = CommonAlertDialog.Builder()
            .withTitle(context.getString(R.string.general_soft_reminder_title))
            .withContent("首次主持需要完成实名认证哦")
            .withConfirmCallback("暂不认证") {

            }
            .withConfirmCallback("立即认证") {

            }.build()
        seatAlertDialog?.show(childFragmentManager2, CommonAlertDialog::class.java.name)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        //房间数据更新
        viewModel.roomAnchorInfoEvent.observe(fragmentOwner,
            Observer { data ->
                if (viewModel.isRtcRoom()) {
                    // The layout is visible only in RTC rooms. A missing rtcInfo or seat list
                    // becomes an empty list, so stale seats are still replaced.
                    rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout).setVisible(true)
                    viewModel.updateSeatList(data.rtcInfo?.seatPosList ?: emptyList())
                } else {
                    rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout).setVisible(false)
                }
            })

        viewModel.rtcSeatPosListEvent.observe(fragmentOwner, Observer {
            val setPosList = rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout)
            setPosList.updateSeats(it)
            // post defers the work until the new seats have been laid out, so
            // SeatPositionCalculator reads the updated view positions before the gift path
            // animation is stopped.
            rootView.post {
                SeatPositionCalculator.updateBlockPoint(rootView)
                findModuleView(RoomGiftModuleView::class).stopGiftPathAnim()
            }
        })

        viewModel.voiceWaveListEvent.observe(fragmentOwner, Observer {
            rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout).updateUserIds(it)
        })

        viewModel.manageResult.observe(fragmentOwner, Observer {
            // Only action 1 shows a toast, which matches manageSeat(1, pos) from the open-seat
            // menu items. Action 0 (close) completes silently.
            if (it.action == 1) {
                ToastUtil.showToastRes(R.string.open_rtc_seat_success)
            }
        })
    }

    override fun bindViews() {
        rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout).setOnSeatClickListener {
            // Positions 99 and 100 are the fixed host and boss seats. Any other number is treated
            // as a regular RTC seat.
            when (it.position) {
                // host seat
                99 -> {
                    handleSeatClick(it)
                }
                // boss seat
                100 -> {
                    handleSeatClickStatic(it)
                }
                else -> {
                    showRtcSeatMenu(it)
                }
            }
        }

        rootView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return@addOnLayoutChangeListener
            }
            SeatPositionCalculator.updateCenterPoint(rootView)
        }
    }

    override fun onHide() {
        super.onHide()
        // Releases the seat layout and every dialog this module may have left open, plus the
        // hat-upgrade view.
        rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout).release()
        actionSheetDialog?.dismissAllowingStateLoss()
        bottomAlertDialog?.dismissAllowingStateLoss()
        seatAlertDialog?.dismissAllowingStateLoss()
        clearSeatsDialog?.dismissAllowingStateLoss()
        leaveRoomDialog?.dismissAllowingStateLoss()
        capUpgradeView.release()
    }

    override fun onBackPressed(): Boolean {
        // A host cannot back out of the room. A notice is shown and false is returned, while every
        // other viewer gets true.
        if (viewModel.isHost()) {
            leaveRoomDialog?.dismissAllowingStateLoss()
            leaveRoomDialog = CommonAlertDialog.Builder()
                .withTitle(context.getString(R.string.general_reminder_title))
                .withContent("您是当前房间主持人，不可以直接退出房间，请先下麦")
                .withConfirmCallback("我知道了") {

                }.build()
            leaveRoomDialog?.show(childFragmentManager2, CommonAlertDialog::class.java.name)
            return false
        }

        return true
    }

    override fun markLoaded() {
        super.markLoaded()
        // Each subscription goes into disposables. The anchor-list event feeds the same
        // updateSeatList used by the roomAnchorInfoEvent observer, and a null list becomes empty.
        disposables.add(RxBus.EventBus.subscribe(IMEventRTCAnchorList::class) {
            viewModel.updateSeatList(it.list ?: emptyList())
        })
        disposables.add(RxBus.EventBus.subscribe(IMEventAvatarUpdateInfo::class) {
            // Avatar updates are applied only in RTC rooms, where the seat layout is visible.
            if (viewModel.isRtcRoom()) {
                rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout).updateAvatar(it.user)
            }
        })

        disposables.add(RxBus.EventBus.subscribe(IMEventSeatHatUpgrade::class) {
            // Missing image URLs are passed as empty strings rather than null.
            capUpgradeView.play(it.headimg ?: "", it.webp ?: "")
        })
    }

    //endregion

    //region seats
    fun showClearSeatsDialog() {
        clearSeatsDialog?.dismissAllowingStateLoss()
        clearSeatsDialog = CommonAlertDialog.Builder()
            .withContent("确认清空所有麦位魅力值？")
            .withCancelCallback(context.getString(R.string.btn_cancel)) {

            }
            .withConfirmCallback(context.getString(R.string.btn_sure)) {
                viewModel.clearChatMessages()
            }
            .build()
        clearSeatsDialog?.show(childFragmentManager2, CommonAlertDialog::class.java.name)
    }

    /**
     * Handles the boss seat (position 100). On an empty seat, the host gets a one-item sheet:
     * close when enabled (manageSeat 0) or open when disabled (manageSeat 1). Others get the noble
     * boss dialog if canTakeSeat passes. On an occupied seat, the occupant gets the leave sheet,
     * the host gets the user card, and anyone else gets the noble boss dialog to contest the seat.
     */
    private fun handleSeatClickStatic(seatPosInfo: SeatPosInfo) {
        val pos = seatPosInfo.position
        if (seatPosInfo.isEmpty()) {
            if (viewModel.isHost()) {
                val items = ArrayList<ActionMenuItem>()
                if (seatPosInfo.enable) {
                    items.add(
                        ActionMenuItem(context.getString(R.string.close_boss_mic_position)) {
                            viewModel.manageSeat(0, pos)
                        }
                    )
                } else {
                    items.add(
                        ActionMenuItem(context.getString(R.string.open_boss_mic_position)) {
                            viewModel.manageSeat(1, pos)
                        }
                    )
                }
                showSeatActionSheet(items)
            } else {
                if (canTakeSeat(false)) {
                    showNobleBossDialog(seatPosInfo)
                }
            }
        } else {
            val userId = seatPosInfo.userInfo?.userId
            if (!handleRtcLeave(userId)) {
                if (viewModel.isHost()) {
                    showUserMenu(userId)
                } else {
                    showNobleBossDialog(seatPosInfo)
                }
            }
        }
    }

    /**
     * Regular seats follow the same open/close logic as the boss seat. The differences are that a
     * non-host on an empty seat applies for that exact position straight away, and a non-host
     * tapping someone else's seat gets the gift dialog.
     */
    private fun showRtcSeatMenu(seatPosInfo: SeatPosInfo) {
        val pos = seatPosInfo.position
        if (seatPosInfo.isEmpty()) {
            if (viewModel.isHost()) {
                val items = ArrayList<ActionMenuItem>()
                if (seatPosInfo.enable) {
                    items.add(
                        ActionMenuItem(context.getString(R.string.close_rtc_seat)) {
                            viewModel.manageSeat(0, pos)
                        }
                    )
                } else {
                    items.add(
                        ActionMenuItem(context.getString(R.string.open_rtc_seat)) {
                            viewModel.manageSeat(1, pos)
                        }
                    )
                }
                showSeatActionSheet(items)
            } else if (canTakeSeat(false)) {
                rtcViewModel.applyRtc(viewModel.anchorUserId, pos)
            }
        } else {
            val userId = seatPosInfo.userInfo?.userId
            if (!handleRtcLeave(userId)) {
                if (viewModel.isHost()) {
                    showUserMenu(userId)
                } else {
                    showGiftDialog(seatPosInfo)
                }
            }
        }
    }

    private fun showUpBossSeatDialog(seatPosInfo: SeatPosInfo) {
        seatAlertDialog?.dismissAllowingStateLoss()
        seatAlertDialog =
            CommonAlertDialog.Builder().withTitle(context.getString(R.string.general_soft_reminder_title))
                .withContent("上麦主持位后你将成为房间主持人，是否立即上麦？")
                .withCancelCallback("暂不上麦") {

                }
                .withConfirmCallback("立即上麦") {
                    // Role 1 with the seat position takes the host seat. confirmLeaveSeat uses
                    // role 0 to step down.
                    rtcViewModel.manageRtcRole(1, seatPosInfo.position)
                }
                .build()
        seatAlertDialog?.show(childFragmentManager2, CommonAlertDialog::class.java.name)
    }

    /**
     * Passes speaking state straight to the layout, which matches the user id and seat number.
     */
    fun setSeatSpeaking(userId: String, seatNo: Long, speaking: Boolean) {
        val setPosList = rootView.findViewById<RoomSeatLayout>(R.id.room_seat_layout)
        setPosList.setSpeaking(userId, seatNo, speaking)
    }

    private fun showGiftDialog(seatPosInfo: SeatPosInfo) {
        findModuleView(RoomGiftModuleView::class).showGiftDialog(seatPosInfo)
    }

    fun onSeatUserChanged(userId: String?) {
        // A null or empty id means the seat is vacant. Nothing happens while RTC is locked;
        // otherwise the user applies without a seat position.
        if (userId.isNullOrEmpty()) {
            if (viewModel.isRtcLocked()) {
                return
            }
            if (canTakeSeat(false)) {
                rtcViewModel.applyRtc(viewModel.anchorUserId)
            }
            //try to get on a seat
        } else {
            // A user id that is not the current user opens that user's card without any host
            // check.
            if (!handleRtcLeave(userId)) {
                showUserMenu(userId)
            }
        }
    }

    /**
     * The message is set only for an empty seat, and the positive label switches between taking
     * and contesting. Gender falls back to -1 when there is no occupant.
     */
    private fun showNobleBossDialog(seatPosInfo: SeatPosInfo) {
        bottomAlertDialog?.dismissAllowingStateLoss()
        bottomAlertDialog = CommonBottomAlertDialog.CommonBottomAlertDialogBuilder()
            .withTitle(context.getString(R.string.noble_boss_seat))
            .withMessage(if (seatPosInfo.isEmpty()) context.getString(R.string.right_now_upper_seat_boos_tips) else "")
            .withNickname(seatPosInfo.userInfo?.nickname ?: "")
            .withPhotoUrl(seatPosInfo.userInfo?.avatarUrl ?: "")
            .withPhotoRes(R.drawable.boss_place_img)
            .withSexIcon(seatPosInfo.userInfo?.gender ?: -1)
            .withPositiveCallback(context.getString(if (seatPosInfo.isEmpty()) R.string.right_upper_seat else R.string.vie_seat)) {
                // canTakeSeat is checked again at tap time, because seat or application state may
                // have changed while the dialog was open.
                if (canTakeSeat(false)) {
                    rtcViewModel.applyRtc(viewModel.anchorUserId, seatPosInfo.position)
                }
            }
            .withPhotoClickListener {
                showUserMenu(seatPosInfo.userInfo?.userId)
            }
            .build()
        bottomAlertDialog?.show(childFragmentManager2, CommonBottomAlertDialog::class.java.name)
    }

    /**
     * Checks run in order: audio permission, already seated, then pending application. The last
     * two show a toast, while a missing permission returns false with no message.
     */
    private fun canTakeSeat(checkRealName: Boolean = false): Boolean {
        if (hasRealNamePermission()) {
            if (viewModel.isUserOnSeat()) {
                ToastUtil.showToast("更换麦位，请先下麦再提交申请")
                return false
            }
            if (rtcViewModel.isApplying) {
                ToastUtil.showToast("不能重复申请，请先取消")
                return false
            }
            return true
        }
        return false
    }

    private fun handleRtcLeave(userId: String?): Boolean {
        // When the occupant is the current user, the leave sheet is shown and true is returned so
        // callers stop. Any other id returns false and the caller continues with its own action.
        if (AuthSession.isSelf(userId)) {
            val menuItem =
                ActionMenuItem(context.getString(R.string.leave_rtc)) {
                    confirmLeaveSeat {
                        rtcViewModel.manageRtcRole(0)
                    }
                }
            showSeatActionSheet(mutableListOf(menuItem))
            return true
        }
        return false
    }

    private fun showUserMenu(userId: String?) {
        findModuleView(RoomUserModuleView::class).showUserCardById(userId)
    }

    /**
     * A host is warned first. The "leave anyway" option is wired to the cancel callback and runs
     * fallback, or manageRtcRole(0) when fallback is null; the confirm button only closes the
     * dialog. A non-host runs fallback directly, and nothing happens if it is null.
     */
    private fun confirmLeaveSeat(fallback: (() -> Unit)? = null) {
        if (viewModel.isHost()) {
            val cb = { rtcViewModel.manageRtcRole(0) }
            seatAlertDialog?.dismissAllowingStateLoss()
            seatAlertDialog = CommonAlertDialog.Builder()
                .withTitle(context.getString(R.string.general_soft_reminder_title))
                .withContent("为保证交友顺畅运行，请确定下一位主持人已在本房间就位")
                .withCancelCallback("仍然下麦") { fallback?.invoke() ?: cb() }
                .withConfirmCallback("再等一会") {}
                .build()
            seatAlertDialog?.show(childFragmentManager2, CommonAlertDialog::class.java.name)
        } else {
            fallback?.invoke()
        }
    }

    /**
     * Replaces any open sheet, so only one seat action sheet is shown at a time.
     */
    private fun showSeatActionSheet(items: List<ActionMenuItem>) {
        actionSheetDialog?.dismissAllowingStateLoss()
        actionSheetDialog = ActionSheetDialog(items)
        actionSheetDialog?.show(childFragmentManager2, ActionSheetDialog::class.java.name)
    }
    //endregion
}

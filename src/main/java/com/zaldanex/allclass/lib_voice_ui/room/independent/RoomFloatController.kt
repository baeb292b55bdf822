/*
 * Process-wide singleton that keeps one floating voice-room widget on the most recently attached
 * activity and decides what happens when the user leaves or switches rooms. attachActivity stores
 * the host weakly and mounts the widget into its content FrameLayout while a room is active, and
 * leaveRoomById exits through the view model and unmounts it. RxBus subscriptions registered in
 * init keep the projection of the joined room in step with join, exit and logout events, and drive
 * showing and hiding of the mini window. requestExit and exitWithConfirm consult the view model
 * when a room is active and the projection otherwise, then navigate back, toast, prompt, or run
 * the callback. Dialogs need a live host activity; without one the callback runs at once.
 */
package com.zaldanex.allclass.lib_voice_ui.room.independent

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.event.UILogoutEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.RoomLauncher
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventExitRoom
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventJoinRoom
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomMiniHide
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomMiniShow
import com.zaldanex.allclass.lib_voice_ui.home.slide.SlideVoiceManager
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMgr
import java.lang.ref.WeakReference

/**
 * 全局语音房浮窗控制器（Object 单例）：负责浮窗在宿主 Activity 根布局上的挂载/移除，以及退房前的确认与提示。
 */
object RoomFloatController: ViewModel(), LifecycleOwner {

    /**
     * Backs getLifecycle so the singleton can serve as a LifecycleOwner; no state transition is
     * driven anywhere in this object.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /** 语音房 RoomFrame 实例，供 [viewModel] 使用。 */
    private val roomFrame = RoomFrame.get()

    /** 浮窗 ViewModel。 */
    private val viewModel by lazy { RoomFloatViewModel(roomFrame) }

    /** 已加入房间的主播/房间信息。 */
    private val projection by lazy { RoomAnchorManager() }

    /** 宿主 Activity 弱引用：浮窗挂到它的根布局，由 [attachActivity] 更新。 */
    private var activityRef: WeakReference<FragmentActivity>? = null

    /** 浮窗挂载标记，移除浮窗时置为 false。 */
    private var floatAttached = false

    /**
     * Built from AppLifecycleTracker.context rather than a host activity, so one instance can move
     * between hosts; the fixed id is what attachFloatView looks for to tell it is already mounted.
     */
    private val floatView by lazy { RoomFloatView(AppLifecycleTracker.context).apply { id = R.id.___room_float_view } }

    /**
     * Object initialisation runs once, so these listeners and bus subscriptions are registered a
     * single time for the process.
     */
    init {
        floatView.setOnAvatarTapListener {
            // 点击头像回到语音房
            navigateToRoom()
        }
        floatView.setOnSoundTapListener {
            // Inverts the current state: if isMicMuted2 returns false, isMuted becomes true, the
            // mic is muted and the close icon is shown.
            val isMuted = !viewModel.isMicMuted2()
            viewModel.setMicMuted(isMuted)
            // 切换静音图标：open -> close（静音态）、close -> open
            floatView.findViewById<ImageView>(R.id.room_float_sound)
                .setImageResource(
                    if (isMuted) R.drawable.ic_room_float_sound_close
                    else R.drawable.ic_room_float_sound_open
                )
        }
        floatView.setOnCloseTapListener {
            // 房主弹确认框，其他情况直接退出房间
            if (viewModel.isRoomCreator) {
                showLeaveConfirm()
            } else {
                leaveRoomById()
            }
        }
        // 监听：语音小窗显示
        RxBus.subscribe(UIEventRoomMiniShow::class){
            // restoreRoom must come before setAvatar so that roomAnchorInfo already reflects the
            // restored bundle.
            viewModel.restoreRoom(it.bundle)
            floatView.setAvatar(viewModel.roomAnchorInfo?.anchorInfo?.avatarUrl)
        }
        // 监听：语音小窗隐藏，退出对应房间
        RxBus.subscribe(UIEventRoomMiniHide::class){
            // A missing roomAnchorInfo yields a null liveId, which is passed to exitRoom
            // unchanged; the widget is detached in either case.
            leaveRoomById(it.roomAnchorInfo?.roomInfo?.liveId)
        }
        RxBus.subscribe(UIEventJoinRoom::class){
            projection.setRoomAnchorInfo(it.roomAnchorInfo)
        }
        RxBus.subscribe(UIEventExitRoom::class){
            projection.clearRoomAnchorInfo()
        }
        RxBus.subscribe(UILogoutEvent::class){
            // The projection is cleared before leaving, so later requestExit calls see no joined
            // room.
            projection.clearRoomAnchorInfo()
            leaveRoomById(null)
        }
    }

    /**
     * 保存宿主 Activity；若当前有语音房，则把浮窗挂到其根布局上。
     */
    fun attachActivity(activity: FragmentActivity) {
        // Only the reference is dropped; the widget stays in its old parent until attachFloatView
        // detaches it.
        activityRef?.clear()
        activityRef = WeakReference(activity)
        // Without an active room the new host gets no widget.
        if (isRoomActive()) {
            attachFloatView()
        }
    }

    /**
     * 退房确认（青少年模式文案）：有语音房时弹框，确认后退出房间再执行 [onConfirm]；否则直接执行 [onConfirm]。
     */
    fun exitWithConfirm(onConfirm: (() -> Unit)?=null){
        val youthMgr = YouthMgr.instance
        // The shortcut needs a callback: with youth mode on and onConfirm null, control falls
        // through to the room check below.
        if(youthMgr.isYouthOpen()&&onConfirm!=null){
            // 青少年模式开启时直接执行回调
            onConfirm.invoke()
            return
        }
        val activity = activityRef?.get()
        // If the host was collected or no room is active, onConfirm runs with no prompt and
        // nothing is left.
        if (isRoomActive()&&activity!=null){
            CommonAlertDialog.Builder()
                .withTitle(activity.getString(R.string.notification))
                .withContent(activity.getString(R.string.operate_to_leave_voice_room_youth))
                .withCancelCallback(activity.getString(R.string.btn_cancel)){ true}
                .withConfirmCallback(activity.getString(R.string.btn_sure)) {
                    leaveRoomById(null)
                    onConfirm?.invoke()
                }
                .build()
                .show(activity.supportFragmentManager,CommonAlertDialog::class.java.name)
        }else{
            onConfirm?.invoke()
        }
    }

    /**
     * 进入 [roomInfo] 对应房间前的退房检查。
     * 有语音房时：同一房间直接回到房间；房主或主持人只提示不可退出；否则弹框确认退出后执行 [onConfirm]。
     * 无语音房时：同一房间或无需确认时直接执行 [onConfirm]；房主或主持人只提示；连麦中弹框确认。
     */
    fun requestExit(roomInfo: RoomAnchorInfo? = null,onConfirm: (() -> Unit)?=null) {
        // Runs before any branch, even when the outcome is only a toast.
        SlideVoiceManager.releaseIfActive()
        if (isRoomActive()){
            // Same-room is checked first, so a creator tapping their own room is taken back to it
            // rather than shown the leave-while-living toast.
            if (viewModel.isCurrentRoom(roomInfo?.roomInfo?.liveId)){
                // 同一个房间：回到房间
                navigateToRoom()
            }else if (viewModel.isRoomCreator) {
                ToastUtil.showToastRes(R.string.leave_room_while_living)
            }else if (viewModel.hasValidHost()){
                ToastUtil.showToast("您是当前房间主持人，不可以直接退出房间，请先下麦")
            }else{
                showLeaveConfirm(onConfirm)
            }
        }else if (projection.isSameLive(roomInfo)){
            onConfirm?.invoke()
        }else if (projection.isSelfHostedRoom()) {
            ToastUtil.showToastRes(R.string.leave_room_while_living)
        }else if (projection.isCurrentHostSelf()){
            ToastUtil.showToast("您是当前房间主持人，不可以直接退出房间，请先下麦")
        }else if (projection.isOnMicSeat()){
            // Only the on-mic case prompts; every other case without an active room either toasts
            // or runs onConfirm directly.
            showRtcLeaveConfirm(onConfirm)
        }else{
            onConfirm?.invoke()
        }
    }

    private fun leaveRoomById(liveId:String? = null){
        // Exit happens before detaching; detaching does nothing when the widget has no FrameLayout
        // parent.
        viewModel.exitRoom(liveId)
        detachFloatView()
    }

    /** 当前是否有语音房。 */
    fun isRoomActive() = viewModel.hasRoom()

    /**
     * 不弹确认框，直接退出当前语音房并移除浮窗。
     */
    fun exitSilently() = leaveRoomById()

    /** 离开/关闭语音房的确认框，确认后退出房间并执行 [action]。 */
    private fun showLeaveConfirm(action: (() -> Unit)? = null) {
        val activity = activityRef?.get()
        if (activity!=null){
            CommonAlertDialog.Builder()
                .withTitle(activity.getString(R.string.notification))
                .withContent(activity.getString(if (viewModel.isRoomCreator) R.string.operate_to_close_voice_room else R.string.operate_to_leave_voice_room))
                .withCancelCallback(activity.getString(R.string.btn_cancel)){ true}
                .withConfirmCallback(activity.getString(R.string.btn_sure)) {
                    leaveRoomById(null)
                    action?.invoke()
                }
                .build()
                .show(activity.supportFragmentManager,CommonAlertDialog::class.java.name)
        }else{
            action?.invoke()
        }
    }

    /** 连麦中离开房间的确认框，确认后清空房间信息并执行 [action]。 */
    private fun showRtcLeaveConfirm(action: (() -> Unit)? = null) {
        val activity = activityRef?.get()
        if (activity != null) {
            CommonAlertDialog.Builder()
                .withTitle(activity.getString(R.string.notification))
                .withContent(
                    activity.getString(
                        if (projection.isSelfHostedRoom()) R.string.operate_to_close_voice_room
                        else R.string.leave_room_while_rtc_ing
                    )
                )
                .withCancelCallback(activity.getString(R.string.btn_cancel)) { true }
                .withConfirmCallback(activity.getString(R.string.btn_sure)) {
                    // Unlike showLeaveConfirm, confirming here does not call leaveRoomById; it
                    // only clears the projection before running action.
                    projection.clearRoomAnchorInfo()
                    action?.invoke()
                }
                .build()
                .show(activity.supportFragmentManager, CommonAlertDialog::class.java.name)
        } else {
            // 无法弹框，直接执行回调
            action?.invoke()
        }
    }

    private fun attachFloatView() {
        // Returns quietly when the host is gone or its content view is not a FrameLayout.
        val container = activityRef?.get()?.window?.decorView?.findViewById<View>(android.R.id.content) as? FrameLayout ?: return
        // 已挂则跳过
        if (container.findViewById<View>(R.id.___room_float_view) != null) return
        // 复用 view：若已挂到别处，先移除
        detachFloatView()
        // Wrap-content size keeps the widget from covering the whole content area.
        container.addView(floatView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun detachFloatView() {
        val parent = floatView.parent as? FrameLayout ?: return
        // Called while the widget is still attached, just before it is removed from the parent.
        floatView.clampPosition()
        parent.removeView(floatView)
        floatAttached = false
    }

    /** 回到语音房页。 */
    private fun navigateToRoom() {
        val activity = activityRef?.get() ?: return
        // Creators reopen the record room, others the live room; both launches pass fromFloat so
        // the launcher knows the float started them.
        if (viewModel.isRoomCreator) {
            // 房间创建者
            RoomLauncher.launchRecordRoom(activity,viewModel.roomAnchorInfo, fromFloat = true)
        } else {
            // 非创建者
            RoomLauncher.launchLiveRoom(activity,viewModel.roomAnchorInfo, fromFloat = true)
        }
    }

}

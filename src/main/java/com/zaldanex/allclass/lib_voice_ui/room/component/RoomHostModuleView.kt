/*
 * Drives the host-side controls of a voice room. It shows or hides bottom-bar entries by the
 * viewer's role, opens a settings menu whose choices open further dialogs or act on the RTC and
 * seat modules, and presents official notices as a dialog or an inline banner. Data arrives two
 * ways: LiveData events of RoomHostViewModel wired in observeViewModel, and RxBus events
 * subscribed in markLoaded, which also pause and resume the room as the app changes between
 * background and foreground. Each dialog is held in a field, most through lazy, so onHide can
 * dismiss them together. The room creator gets a confirmation on back press, and an automatic
 * share when anchor info arrives while a share channel is stored.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.ShareChannelEntity
import com.zaldanex.allclass.lib_common.beans.event.UIAppBackgroundEvent
import com.zaldanex.allclass.lib_common.beans.event.UIAppForegroundEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.CommonDescDialog
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventOfficialNotice
import com.zaldanex.allclass.lib_voice_ui.room.component.view.IncomeRecordDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.ModifyLiveInfoDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomManageDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomNoticeEditDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.RoomThemeDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SetupOption
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SetupOptionDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SongManageDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.WelcomeMsgDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedSettingDialog
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

class RoomHostModuleView(holder: ViewModelStoreHolder) : AbstractModuleView<RoomHostViewModel>(holder) {

    /**
     * Resolved from the holder's ViewModelStore with this module as the factory. The store keeps
     * one instance per class, so any module reading RoomHostViewModel from the same store gets the
     * same object.
     */
    override val viewModel: RoomHostViewModel by lazy {
        ViewModelProvider(viewModelStore() as ViewModelStore, this).get(RoomHostViewModel::class.java)
    }

    private val setupOptionDialog: SetupOptionDialog by lazy { SetupOptionDialog(this, ::handleSetupOption) }

    /**
     * The RTC module is looked up when the dialog is first touched, not when this view is built.
     */
    private val songManageDialog: SongManageDialog by lazy { SongManageDialog(getModule(RoomRTCModuleView::class)) }

    private val roomThemeDialog: RoomThemeDialog by lazy { RoomThemeDialog(this) }

    private val redSettingDialog: RedSettingDialog by lazy { RedSettingDialog(this) }

    private val modifyLiveInfoDialog: ModifyLiveInfoDialog by lazy { ModifyLiveInfoDialog(this) }

    private val incomeRecordDialog: IncomeRecordDialog by lazy { IncomeRecordDialog(this) }

    private val roomManageDialog: RoomManageDialog by lazy { RoomManageDialog(this) }

    private val noticeEditDialog: RoomNoticeEditDialog by lazy { RoomNoticeEditDialog(this) }

    private val welcomeMsgDialog: WelcomeMsgDialog by lazy { WelcomeMsgDialog(this) }

    /**
     * ViewStub.inflate can run only once, so the lazy delegate inflates the stub on first access
     * and keeps the returned view for later show and hide calls.
     */
    private val officialPromptView by lazy { rootView.findViewById<ViewStub>(R.id.room_official_prompt).inflate() }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each anchor-info update first shows any official notice it carries, with null content
        // turned into an empty string, and then lets the creator send a pending share.
        viewModel.roomAnchorInfoEvent.observe(fragmentOwner, Observer {
            it.officialNotice?.run {
                showOfficialNotice(type, content ?: "")
            }
            if (viewModel.isRoomCreator) {
                shareRoom()
            }
        })
        // A host change can flip isRoomOwner, so the bottom bar is rebuilt.
        viewModel.roomHostChangedEvent.observe(fragmentOwner, Observer {
            refreshBottomViews()
        })
    }

    private fun refreshBottomViews() {
        if (viewModel.isRoomOwner) {
            rootView.findViewById<LinearLayout>(R.id.room_public_notice).setVisible(true)
            rootView.findViewById<ImageView>(R.id.room_bottom_setup).setVisible(true)
            rootView.findViewById<FrameLayout>(R.id.room_bottom_task_layout).setVisible(false)
            // This view is looked up on the activity rather than on rootView.
            activity.findViewById<View>(R.id.multi_input_picture).setVisible(true)
        } else {
            val noticeStr = viewModel.roomAnchorInfo?.roomInfo?.roomNotice
            rootView.findViewById<LinearLayout>(R.id.room_public_notice).setVisible(!noticeStr.isNullOrEmpty())
            rootView.findViewById<ImageView>(R.id.room_bottom_setup).setVisible(false)
            // the task entry shows only when the room carries a daily task count
            val taskCount = viewModel.roomAnchorInfo?.dailyTask?.count ?: -1
            // Example: a missing dailyTask gives -1 and hides the entry, while a count of 0 still
            // shows it.
            rootView.findViewById<FrameLayout>(R.id.room_bottom_task_layout).setVisible(taskCount >= 0)
            activity.findViewById<View>(R.id.multi_input_picture).setVisible(false)
        }
    }

    override fun bindViews() {
        // Initial visibility follows isRtcEnabled; refreshBottomViews resets it by ownership
        // whenever the host changes.
        rootView.findViewById<ImageView>(R.id.room_bottom_setup).setVisible(viewModel.isRtcEnabled)
        rootView.findViewById<ImageView>(R.id.room_bottom_setup).setOnClickListener {
            setupOptionDialog.show(childFragmentManager, SetupOptionDialog::class.java.name)
        }
    }

    override fun onHide() {
        super.onHide()
        // Any lazy dialog that was never shown is instantiated here just to be dismissed, and
        // touching officialPromptView below inflates its stub if it was never inflated.
        setupOptionDialog.dismissAllowingStateLoss()
        songManageDialog.dismissAllowingStateLoss()
        roomThemeDialog.dismissAllowingStateLoss()
        redSettingDialog.dismissAllowingStateLoss()
        modifyLiveInfoDialog.dismissAllowingStateLoss()
        incomeRecordDialog.dismissAllowingStateLoss()
        roomManageDialog.dismissAllowingStateLoss()
        noticeEditDialog.dismissAllowingStateLoss()
        welcomeMsgDialog.dismissAllowingStateLoss()
        descDialog?.dismissAllowingStateLoss()
        officialPromptView.setVisible(false)
        alertDialog?.dismissAllowingStateLoss()
    }

    /**
     * Holds the latest back-press confirmation so that a new press can replace it and onHide can
     * dismiss it.
     */
    private var alertDialog: CommonAlertDialog? = null

    // the room creator is asked to confirm before the live room is closed
    override fun onBackPressed(): Boolean {
        if (viewModel.isRoomCreator) {
            // A confirmation still on screen from an earlier press is dismissed, so repeated
            // presses leave only one dialog.
            alertDialog?.dismissAllowingStateLoss()
            alertDialog = CommonAlertDialog.Builder()
                .withTitle(activity.getString(R.string.general_reminder_title))
                .withContent(activity.getString(R.string.confirm_to_close_live))
                .withCancelCallback(activity.getString(R.string.btn_cancel)) {
                    true
                }
                .withConfirmCallback(activity.getString(R.string.btn_sure)) {
                    dispatchFragmentUpdate()
                }
                .build()
            alertDialog?.show(childFragmentManager, CommonAlertDialog::class.java.name)
            // Returning false holds back the exit. Only the confirm button continues it,
            // through dispatchFragmentUpdate.
            return false
        }
        // Non-creators leave without any prompt.
        return true
    }

    override fun markLoaded() {
        super.markLoaded()
        // Subscriptions are kept in disposables. Official notices pushed as IM events take the
        // same display path as those carried in anchor info.
        disposables.add(RxBus.subscribe(IMEventOfficialNotice::class) { event ->
            showOfficialNotice(event.type, event.content ?: "")
        })
        // App foreground and background events resume or pause the room through the view model.
        disposables.add(RxBus.subscribe(UIAppForegroundEvent::class) {
            viewModel.resumeRoom()
        })
        disposables.add(RxBus.subscribe(UIAppBackgroundEvent::class) {
            viewModel.pauseRoom()
        })
    }

    /**
     * Public so that the notice editor can be opened from outside this module.
     */
    fun showNoticeEditDialog() {
        noticeEditDialog.show(childFragmentManager, RoomNoticeEditDialog::class.java.name)
    }

    /**
     * Keeps the last official-warning dialog so that onHide can dismiss it.
     */
    private var descDialog: CommonDescDialog? = null

    private fun shareRoom() {
        // The per-user value stored under this key becomes the share channel. An empty value means
        // no share is sent.
        val channelSp = VoiceSettings.getString(activity, VoiceSettings.appendUserSuffix("prepare_live_share"))
        // share stays null when the room has no share data or when no channel is stored, and
        // either case skips routing.
        val share = viewModel.roomAnchorInfo?.roomInfo?.share?.run {
            if (channelSp.isNotEmpty()) {
                this
            } else {
                null
            }
        }
        if (null != share) {
            ActionEntity().apply {
                id = ActionCodes.actionCode12
                // the share channel entity is created through its declared no-arg constructor
                val clz = ShareChannelEntity::class.java
                val constructor = clz.getDeclaredConstructor()
                constructor.isAccessible = true
                val channelEntity = constructor.newInstance() as Any
                param = channelEntity
                (channelEntity as ShareChannelEntity).apply {
                    channel = channelSp
                    this.share = share
                }
            }.let {
                // Routing runs only while activity is non-null. routeParser is asserted non-null,
                // so a null parser throws here.
                activity?.let { ctx ->
                    AppLifecycleTracker.routeParser!!.parserRouteAction(ctx, it)
                }
            }
        }
        // The key is cleared whether or not a share was sent, so later anchor-info events for the
        // creator do not share again.
        VoiceSettings.putValue(activity, VoiceSettings.appendUserSuffix("prepare_live_share"), "")
    }

    fun showOfficialNotice(type: Int, content: String) {
        // The view model's pending notice is cleared before anything is shown, even for a type
        // that shows nothing.
        viewModel.clearOfficialNotice()
        when (type) {
            // Type 1 shows a warning dialog built non-cancelable but with its close control
            // visible. It is kept in descDialog for onHide.
            1 -> {
                descDialog = CommonDescDialog.CommonDescDialogBuilder()
                    .withTitle(activity.getString(R.string.room_official_warning))
                    .withContent(content)
                    .withCloseVisible(true)
                    .withCancelable(false)
                    .build()
                descDialog?.show(childFragmentManager, CommonDescDialog::class.java.name)
            }
            2 -> {
                // Type 2 shows the inline banner. Its close button only hides it, and its text is
                // replaced on each call. Any other type shows nothing.
                officialPromptView.setVisible(true)
                officialPromptView.run {
                    findViewById<ImageView>(R.id.official_prompt_close).setOnClickListener {
                        officialPromptView.setVisible(false)
                    }
                    findViewById<TextView>(R.id.official_prompt_content).text = content
                }
            }
        }
    }

    private fun handleSetupOption(option: SetupOption) {
        when (option) {
            SetupOption.TYPE_RTC_MUTE_ALL -> {
                val rtcModule = getModule(RoomRTCModuleView::class)
                // Mute-all is applied through the RTC module's own view model, not through
                // RoomHostViewModel.
                rtcModule.viewModel.setMuteAll(1)
            }
            SetupOption.TYPE_BGM_PLAYER -> songManageDialog.show(childFragmentManager, SongManageDialog::class.java.name)
            SetupOption.TYPE_RED_PACKET_SET -> redSettingDialog.show(childFragmentManager, RedSettingDialog::class.java.name)
            SetupOption.TYPE_ROOM_INFO -> modifyLiveInfoDialog.show(childFragmentManager, ModifyLiveInfoDialog::class.java.name)
            SetupOption.TYPE_GIFT_RECORD -> incomeRecordDialog.show(childFragmentManager, IncomeRecordDialog::class.java.name)
            SetupOption.TYPE_ROOM_MANAGE -> roomManageDialog.show(childFragmentManager, RoomManageDialog::class.java.name)
            SetupOption.TYPE_ROOM_THEME -> roomThemeDialog.show(childFragmentManager, RoomThemeDialog::class.java.name)
            SetupOption.TYPE_WELCOME_MSG -> welcomeMsgDialog.show(childFragmentManager, WelcomeMsgDialog::class.java.name)
            SetupOption.TYPE_CLEAR_CHARM -> {
                // Clearing charm is handed to the seat module's showClearSeatsDialog.
                val seatModule = getModule(RoomSeatModuleView::class)
                seatModule.showClearSeatsDialog()
            }
            else -> {
            }
        }
        // The menu closes after every option, including options that match no branch.
        setupOptionDialog.dismissAllowingStateLoss()
    }

}

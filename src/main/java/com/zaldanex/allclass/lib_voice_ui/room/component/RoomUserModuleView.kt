/*
 * Connects the room's user view model to the anchor follow button, the join-family icon, the
 * manage button and the user, manage, report and action-sheet dialogs. observeData reacts to view
 * model LiveData, bindViews attaches click handlers, and markLoaded subscribes to bus events. It
 * keeps each bus subscription in disposables. Each show method dismisses the earlier dialog of its
 * kind before creating and showing a new one under the child fragment manager. A manager-auth
 * result from the view model opens the manage action sheet. dismissDialogs closes every dialog
 * with state loss allowed.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.ActionMenuItem
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_common.views.CommonReportDialog
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo
import com.zaldanex.allclass.lib_voice_ui.beans.UserMiniInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomAdminMsg
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomAdminUpdate
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventApplyRTCCount
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserFollowUpdate
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserCardDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageDialog
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomUserViewModel

class RoomUserModuleView(viewModelStoreHolder: ViewModelStoreHolder): AbstractModuleView<RoomUserViewModel>(viewModelStoreHolder) {

    /**
     * The holder is cast to ViewModelStore, so it must be one or the first access throws
     * ClassCastException; this module is passed as the factory.
     */
    override val viewModel: RoomUserViewModel by lazy {
        ViewModelProvider(this.viewModelStoreHolder as ViewModelStore, this)[RoomUserViewModel::class.java]
    }

    /**
     * Built once and reused, unlike the card, sheet and report dialogs, which are rebuilt on every
     * show; dismissDialogs reads it, so that call creates it if it was never shown.
     */
    private val userManageDialog by lazy {
        UserManageDialog(this, findModule(RoomRTCModuleView::class))
    }

    private var userCardDialog: UserCardDialog? = null

    private var actionSheetDialog: ActionSheetDialog? = null

    private var reportDialog: CommonReportDialog? = null

    /**
     * Only the id is filled in; a null id becomes "", which showUserCard rejects, so no dialog
     * opens.
     */
    fun showUserCardById(userId: String?) {
        val userMiniInfo = UserMiniInfo()
        userMiniInfo.userId = userId ?: ""
        val cardInfo = UserCardInfo()
        cardInfo.userInfo = userMiniInfo
        showUserCard(cardInfo)
    }

    override fun observeData() {
        super.observeData()
        viewModel.roomAnchorInfoEvent.observe(fragmentOwner) {
            // The follow button shows when the viewer is not the anchor and followStatus is not 1,
            // including a null relationInfo; the join-family icon needs followStatus 1 and
            // isGuardMember not 1, e.g. following but not guarding shows only the icon.
            rootView.findViewById<TextView>(R.id.room_anchor_follow).setVisible(!viewModel.isCurrentAnchor() && it.relationInfo?.followStatus != 1)
            rootView.findViewById<ImageView>(R.id.room_join_family).setVisible(!viewModel.isCurrentAnchor() && it.relationInfo?.followStatus == 1 && it.guardInfo?.isGuardMember != 1)
            rootView.findViewById<ImageView>(R.id.room_bottom_manage).setVisible(viewModel.canManageRoom())
        }
        viewModel.getFollowRoomMessage().observe(fragmentOwner) {
            ToastUtil.showToast(it)
        }
        viewModel.getManagerAuth().observe(fragmentOwner) {
            showManageSheet(it)
        }
        viewModel.getApplyCount().observe(fragmentOwner) {
            // The count is forwarded to the RTC module, which owns the apply badge.
            findModule(RoomRTCModuleView::class).updateApplyCount(it)
        }
    }

    override fun bindViews() {
        //设置关注按钮文字渐变色
        rootView.findViewById<TextView>(R.id.room_anchor_follow).apply {
            val mPaint = paint
            // Both gradient stops are the same colour, so the text is drawn in one solid colour;
            // measuredWidth is 0 if the view has not been measured yet.
            val mLinearGradient = LinearGradient(0f, 0f, measuredWidth.toFloat(), paint.textSize, Color.parseColor("#fe7c39"), Color.parseColor("#fe7c39"), Shader.TileMode.CLAMP)
            mPaint.shader = mLinearGradient
            invalidate()
        }
        rootView.findViewById<TextView>(R.id.room_anchor_follow).setOnClickListener {
            viewModel.followCurrentRoom()
        }
        rootView.findViewById<ImageView>(R.id.room_bottom_manage).setOnClickListener {
            userManageDialog.show(childFragmentManager, UserManageDialog::class.java.name)
        }
        // 请求举报列表
        CommonRepository.fetchReportList()
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        userCardDialog?.dismissAllowingStateLoss()
        actionSheetDialog?.dismissAllowingStateLoss()
        reportDialog?.dismissAllowingStateLoss()
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
        // the fragment state is saved.
        userManageDialog.dismissAllowingStateLoss()
    }

    override fun markLoaded() {
        super.markLoaded()
        disposables.add(
                RxBus.subscribe(UIEventUserFollowUpdate::class) {
                    // Follow events for other users are ignored; for the anchor the cached status
                    // is updated before the two views are toggled.
                    if (viewModel.isAnchorUserId(it.userId)) {
                        viewModel.setAnchorFollowStatus(it.isFollowed)
                        rootView.findViewById<TextView>(R.id.room_anchor_follow).setVisible(!it.isFollowed)
                        // This uses isGuardOrRoomOwner, while the anchor-info observer checks only
                        // isGuardMember.
                        rootView.findViewById<ImageView>(R.id.room_join_family).setVisible(it.isFollowed && !viewModel.isGuardOrRoomOwner())
                    }
                }
        )
        disposables.add(
                RxBus.subscribe(IMEventRoomAdminUpdate::class) {
                    // State 1 grants admin and any other value revokes it; the toast text is
                    // chosen from canManageRoom after the update.
                    viewModel.setAnchorRoomAdmin(it.state == 1)
                    rootView.findViewById<ImageView>(R.id.room_bottom_manage).setVisible(viewModel.canManageRoom())
                    ToastUtil.showToast(context.getString(if (viewModel.canManageRoom()) R.string.manage_set_admin_notice else R.string.manage_unset_admin_notice))
                }
        )
        disposables.add(
                RxBus.subscribe(IMEventRoomAdminMsg::class) {
                    // Type 1 and type 2 pick different string pairs, status 1 picks the "on" text,
                    // and any other type shows nothing.
                    if (it.type == 1) {
                        ToastUtil.showToastRes(if (it.status == 1) R.string.manage_muted_notice else R.string.manage_unmuted_notice)
                    } else if (it.type == 2) {
                        ToastUtil.showToastRes(if (it.status == 1) R.string.muted_server_on else R.string.muted_server_off)
                    }
                }
        )
        disposables.add(
                RxBus.subscribe(IMEventApplyRTCCount::class) {
                    // The count itself arrives through getApplyCount; this event only triggers
                    // reloads of the apply, online and guard lists.
                    viewModel.loadApplyList()
                    viewModel.refreshOnlineUsers()
                    viewModel.loadGuardList()
                }
        )
    }

    fun showUserCard(info: UserCardInfo) {
        // Returns without touching the current dialog when the user id is null or empty.
        info.userInfo?.userId?.takeUnless { it.isNullOrEmpty() } ?: return
        userCardDialog?.dismissAllowingStateLoss()
        userCardDialog = UserCardDialog(info, this, findModule(RoomRTCModuleView::class))
        userCardDialog?.show(childFragmentManager, UserCardDialog::class.java.name)
    }

    fun showManageSheet(b: ManageAuthInfo) {
        // For example, curAdmin 3 and totalAdmin 5 give "3/5", which is formatted into the admin
        // menu text.
        val maxAdmin = "${b.curAdmin}/${b.totalAdmin}"
        val isRoomAdmin = b.isRoomAdmin == 1
        val isMute = b.muteStatus == 1
        actionSheetDialog?.dismissAllowingStateLoss()
        var optionList = mutableListOf(
                ActionMenuItem(menuText = context.getString(if (isMute) R.string.manage_user_unmute else R.string.manage_user_mute)) {
                    // Sends 2 to unmute an already muted user and 1 to mute.
                    viewModel.setUserMute(b, if (isMute) 2 else 1)
                },
                ActionMenuItem(menuText = context.getString(R.string.manage_kickout_room)) {
                    viewModel.kickOutUser(b.userId ?: "")
                },
                ActionMenuItem(menuText = SpannableString(context.getString(R.string.manage_kickout_room_forever)).apply {
                    // Characters from index 8 to the end get 40%-alpha black and 10dp text; a
                    // string shorter than 8 characters makes setSpan throw.
                    setSpan(ForegroundColorSpan(0x66000000), 8, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(AbsoluteSizeSpan(10, true), 8, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }) {
                    viewModel.kickOutGuestUser(b.userId?:"")
                }
        )
        // The admin toggle goes first only when isGuildAnchor is 0 or less, giving four items;
        // otherwise the sheet has three.
        if (b.isGuildAnchor <= 0) {
            optionList.add(0, ActionMenuItem(menuText = context.getString(if (isRoomAdmin) R.string.manage_cancel_admin else R.string.manage_set_admin, maxAdmin)) {
                viewModel.setRoomAdminStatus(b, if (isRoomAdmin) 2 else 1)
            })
        }
        actionSheetDialog = ActionSheetDialog(optionList)
        actionSheetDialog?.show(childFragmentManager, ActionSheetDialog::class.java.name)
    }


    fun updateMuteStatus(userId: String, muteStatus: Int) {
        // Inverts the status: 1 becomes socket type 2 and anything else becomes 1.
        val socketType = if (muteStatus == 1) 2 else 1
        viewModel.followRoom(userId, socketType)
    }

    fun showReportDialog(userId: String) {
        reportDialog?.dismissAllowingStateLoss()
        // The report is tied to the view model's current liveId.
        reportDialog = CommonReportDialog(userId, viewModel.liveId)
        reportDialog?.show(childFragmentManager, CommonReportDialog::class.java.name)
    }

}

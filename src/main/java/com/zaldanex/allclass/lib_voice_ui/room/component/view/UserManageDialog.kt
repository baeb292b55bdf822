/*
 * Bottom-sheet dialog with three pages (apply list, online users, guard users), each a
 * UserManageView inside a ViewPager, that turns row actions into calls on two view models. Both
 * view models are resolved lazily from the view-model stores of the module views given to the
 * constructor. onViewCreated builds the pages and subscribes to view-model events, and onStart
 * sizes the window and reloads all three lists. Every page switch, filter tap or refresh event
 * rebuilds only the current page through refreshCurrentList, and RTC results are fed back into the
 * user view model.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.viewpager.widget.ViewPager
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomRTCModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomUserModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomRTCViewModel
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomUserViewModel
import kotlinx.android.synthetic.main.dialog_user_manage.*

/**
 * 用户管理主面板（申请/在线/守护三分页）。
 * 同时持有 RoomUserModuleView 与 RoomRTCModuleView 两个功能模块的 ViewModel：
 * - userViewModel：申请列表、在线用户、守护用户
 * - rtcViewModel：连麦相关的用户操作
 */
class UserManageDialog(
    private val userModuleView: RoomUserModuleView? = null,
    rtcModuleView: RoomRTCModuleView? = null
) : BaseDialogFragment(), UserManageCallback {

    // Lazy, so the store is looked up on first use; a null userModuleView throws on that first
    // access, and the cast fails if its holder is not a ViewModelStore.
    private val userViewModel: RoomUserViewModel by lazy {
        ViewModelProvider(
            userModuleView!!.viewModelStoreHolder as ViewModelStore,
            userModuleView
        ).get(RoomUserViewModel::class.java)
    }

    // Same lookup for the RTC module; it is first touched in observeViewModel, so a null
    // rtcModuleView fails during onViewCreated.
    private val rtcViewModel: RoomRTCViewModel by lazy {
        ViewModelProvider(
            rtcModuleView!!.viewModelStoreHolder as ViewModelStore,
            rtcModuleView
        ).get(RoomRTCViewModel::class.java)
    }

    // Null until onViewCreated; refreshCurrentList returns early while it is null.
    private var pagerAdapter: UserManagePagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_manage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model lives in the module's store, not the dialog's, so it outlives this view;
        // its lists are cleared here when the view goes.
        userViewModel.clearLists()
    }

    override fun onStart() {
        super.onStart()
        val width = WindowManager.LayoutParams.MATCH_PARENT
        // Full width and 375 dp high, converted to pixels for the bottom-popup layout.
        val height = DensityUtils.dp2px(375)
        setBottomPopupAttr(width, height)
        
        // 刷新所有列表
        userViewModel.loadApplyList()
        userViewModel.refreshOnlineUsers()
        userViewModel.loadGuardList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userManageVoList = mutableListOf<UserManageView>()
        // Page order fixes tab positions: 0 apply, 1 online, 2 guard; only the apply page gets the
        // filter bar.
        val applyUser = createManageView(UserManageView.TYPE_APPLY)
        // A filter tap rebuilds the current list. The first call, made inside setupFilters, does
        // nothing because pagerAdapter is still null at this point.
        applyUser.setupFilters(userViewModel.isTemplateEightRoom()) { refreshCurrentList() }
        userManageVoList.add(applyUser)
        userManageVoList.add(createManageView(UserManageView.TYPE_USER))
        userManageVoList.add(createManageView(UserManageView.TYPE_GUARD))
        pagerAdapter = UserManagePagerAdapter(userManageVoList)
        viewpage.adapter = pagerAdapter
        tab.setupWithViewPager(viewpage)
        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Rebuilds the newly shown page from data the view model already holds, without a
                // new load call.
                refreshCurrentList()
            }
        })

        // Observers are bound to the fragment itself (this) as lifecycle owner, not to the view
        // lifecycle.
        observeViewModel()
    }

    private fun observeViewModel() {
        // 监听数据变化
        userViewModel.getRefreshEvent().observe(this) {
            // Only the visible page is updated; other pages catch up when they are selected.
            refreshCurrentList()
        }
        
        // The mic invite was sent.
        rtcViewModel.joinResult.observe(this) {
             ToastUtil.showToastRes(R.string.invite_rtc_send)
        }
        
        // An apply was accepted.
        rtcViewModel.deleteResult.observe(this) {
            // Accepting and deleting both drop the user from the apply list; only accepting shows
            // a toast.
            userViewModel.removeApplyUser(it.toUserId)
            ToastUtil.showToastRes(R.string.invite_rtc_success)
        }
        
        // An apply was deleted.
        rtcViewModel.kickResult.observe(this) {
            userViewModel.removeApplyUser(it.toUserId)
        }
        
        // A user was taken off the mic.
        rtcViewModel.manageResult.observe(this) {
            // Marks the user as off mic in the view model instead of reloading the list.
            userViewModel.updateMicStatus(it.toUserId, false)
        }
    }
    
    private fun refreshCurrentList() {
        // Returns quietly before onViewCreated has set the adapter, or if the position has no
        // page.
        val adapter = pagerAdapter ?: return
        val position = viewpage.currentItem
        val view = adapter.getViewAt(position) ?: return
        val list = mutableListOf<ManageUserInfo>()
        // An unknown type string leaves the list empty, so the page shows its empty state.
        when (view.viewTpe) {
            UserManageView.TYPE_APPLY -> {
                 // Passes the page's filter index (0 all, 1 male, 2 female, 3 boss, -1 none
                 // selected) to the view model.
                 val apply = userViewModel.filterApplyUsers(view.applyFilterType)
                 list.addAll(apply)
            }
            UserManageView.TYPE_USER -> {
                // Copies the LiveData's current value; a null value becomes an empty list.
                list.addAll(userViewModel.getOnlineUsers().getValue().orEmpty())
            }
            UserManageView.TYPE_GUARD -> {
                list.addAll(userViewModel.getGuardUsers().getValue().orEmpty())
            }
        }
        view.updateList(list)
    }

    private fun createManageView(type: String) : UserManageView {
        // Role and room template are read once, when the page is created; later changes do not
        // reach pages that already exist.
        val isOwnerRoom = userViewModel.isRoomOwner
        val isEightRoom = userViewModel.isTemplateEightRoom()
        return UserManageView(requireContext(), type, isOwnerRoom, isEightRoom, this)
    }

    override fun onUserClick(info: ManageUserInfo) {
        // A null userId is sent as an empty string; the !! throws if no user module was given.
        userModuleView!!.showUserCardById(info.userId ?: "")
    }

    override fun onManageUser(info: ManageUserInfo) {
        // The loaded rights open the user module's manage sheet.
        userViewModel.loadManagerAuth(info.userId ?: "")
    }

    override fun onAcceptApply(info: ManageUserInfo, isBoss: Boolean) {
        // The boss flag picks seat 100 (BOSS_SEAT); otherwise 0 is passed. The same rule applies
        // to invite and kick below.
        rtcViewModel.acceptRtcApply(info.userId ?: "", if (isBoss) BOSS_SEAT else 0)
    }

    override fun onInviteMic(info: ManageUserInfo, isBoss: Boolean) {
        rtcViewModel.applyJoinRtc(info.userId ?: "", if (isBoss) BOSS_SEAT else 0)
    }

    override fun onKickoutMic(info: ManageUserInfo, isBoss: Boolean) {
        rtcViewModel.manageRtc(info.userId ?: "", if (isBoss) BOSS_SEAT else 0)
    }

    override fun onDeleteApply(info: ManageUserInfo, mode: String?) {
        // A null mode is sent as an empty string.
        rtcViewModel.deleteRtcApply(info.userId ?: "", mode ?: "")
    }

    companion object {
        /**
         * Mic position of the boss seat.
         */
        private const val BOSS_SEAT = 100
    }

}

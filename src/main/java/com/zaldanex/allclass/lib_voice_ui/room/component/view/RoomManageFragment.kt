/*
 * Shows one of three room-management user lists in a pull-to-refresh list and applies per-user
 * operations to it. The list is chosen by the type of a ManageTabEntity. initData decodes that
 * entity from the "intentJsonParam" argument, wires the adapter and refresh listener, then loads
 * page 1. Loaded pages and errors go through showPage and showError. A tap reported by the
 * adapter's clickListener calls the repository action for the same type, and the returned
 * RelationInfo is handed back to the adapter. Every subscription is collected in
 * compositeDisposable, which onDestroy clears and disposes.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseUiFragment
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullBaseView
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.ManageTabEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_managelist.*

class RoomManageFragment : BaseUiFragment() {

    // Owns every request subscription so onDestroy can cancel them together; anything added after
    // dispose is disposed at once by RxJava.
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var manageTab = ManageTabEntity()
    // Lazy so the adapter is built with the decoded tab type; its first access is setAdapter,
    // which runs after manageTab has been replaced.
    private val roomManageAdapter by lazy { RoomManageAdapter(manageTab.type) }

    override fun attachLayoutId() = R.layout.fragment_managelist

    override fun initData() {
        super.initData()
        // A missing argument or a Gson parse failure makes the let yield null, and the !! then
        // throws, so this fragment needs a valid argument to start.
        manageTab = arguments?.getString("intentJsonParam")?.let {
            try {
                Gson().fromJson<ManageTabEntity>(it, object : TypeToken<ManageTabEntity>() {}.type)
            } catch (e: Exception) {
                null
            }
        }!!
        room_manage_list.setAdapter(roomManageAdapter)
        roomManageAdapter.clickListener = { user, operate ->
            handleUserAction(user, operate)
        }
        room_manage_list.setOnRefreshListener(object : PullBaseView.OnRefreshListener {
            override fun onFooterRefresh() {
                // Asks for the page after the adapter's current pageIndex, e.g. 2 when pageIndex
                // is 1.
                loadPage(roomManageAdapter.pageIndex + 1)
            }

            override fun onHeaderRefresh() {
                loadPage()
            }
        })
        room_manage_list.setCanPullDown(true)
        // Pull-up stays off until showPage sees that the server has more pages.
        room_manage_list.setCanPullUp(false)
        loadPage()
    }

    override fun initView(view: View?) {
        super.initView(view)
        room_manage_list.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        // With no item animator, adapter updates after a user action redraw rows without change
        // animations.
        room_manage_list.mRecyclerView.itemAnimator = null
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    // The tab type (0, 1 or 2) decides which list is requested
    private fun loadPage(pageIndex: Int = 1) {
        // Type 0 takes no pageIndex, so every load on that tab requests the same manager list; any
        // type other than 0, 1 or 2 starts no request.
        when (manageTab.type) {
            0 -> compositeDisposable.add(RoomRepository.getRoomManagerList(manageTab.anchorId).subscribe({
                showPage(it)
            }, {
                showError(it)
            }))
            1 -> compositeDisposable.add(RoomRepository.getRoomMuteList(manageTab.anchorId, pageIndex).subscribe({
                showPage(it)
            }, {
                showError(it)
            }))
            2 -> compositeDisposable.add(RoomRepository.getForeverKickOutList(manageTab.anchorId, pageIndex).subscribe({
                showPage(it)
            }, {
                showError(it)
            }))
        }
    }

    private fun handleUserAction(user: UserEntity, operate: Int) {
        when (manageTab.type) {
            0 -> {
                compositeDisposable.add(RoomRepository.setAdminByPifd(user.userId
                        ?: "", manageTab.liveId, operate).subscribe({
                    updateManageData(user.userId ?: "", it)
                }, ManageErrorConsumer))
            }
            1 -> {
                compositeDisposable.add(RoomRepository.muteUserByPifd(user.userId
                        ?: "", manageTab.liveId, operate).subscribe({ info ->
                    updateManageData(user.userId ?: "", info)
                }, RoomErrorConsumer))
            }
            2 -> {
                compositeDisposable.add(RoomRepository.kickOutUserForever(user.userId
                        ?: "", manageTab.liveId, operate).subscribe({
                    updateManageData(user.userId ?: "", it)
                }, ListErrorConsumer))
            }
        }
    }

    // Each of the three error consumers shows the same toast built by ErrorHelper; they differ
    // only in which tab's action uses them.
    private object ListErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
        }

    }

    private object RoomErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
        }

    }

    private object ManageErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
        }

    }

    private fun updateManageData(userId: String, relationInfo: RelationInfo) {
        roomManageAdapter.updateManageData(userId, relationInfo)
    }

    private fun showPage(page: PageHead<RelationInfoUserInfo>) {
        // Ends the refresh indicator before the adapter takes the new rows.
        room_manage_list.refreshComplete()
        roomManageAdapter.applyPage(page)
        // For example, when noHasMore() is true, pull-up is disabled so no further footer loads
        // are triggered.
        room_manage_list.setCanPullUp(!page.noHasMore())
        // Runs after applyPage so the check sees the adapter's updated contents.
        room_manage_list.emptyCheck(null)
    }

    private fun showError(it: Throwable) {
        room_manage_list.refreshComplete()
        // Puts the ErrorHelper text into the list itself rather than a toast, unlike the action
        // errors.
        room_manage_list.updateApiError(ErrorHelper.getErrorMessage(it))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

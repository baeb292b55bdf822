/*
 * Backs the room's user panels: the mic-apply list, the online list, the guard list, the user
 * card, and the follow, mute and manage-permission results, each held in an ObservableValue that
 * the UI reads through a getter. Loads call RoomRepository, fill the holder in doOnSuccess and
 * then post refreshEvent, so observers refresh only after the data is stored. List loads swallow
 * errors, while user actions send failures to postErrorMessage. Every subscription goes into
 * compositeDisposable. removeApplyUser and updateMicStatus edit the cached lists locally and post
 * refreshEvent without any request.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserFollowUpdate

class RoomUserViewModel(frame: RoomFrame) : AbstractViewModel(frame) {


    private val userCard = ObservableValue<UserCardInfo>()

    private val followRoomMessage = ObservableValue<String>()
    private val followResult = ObservableValue<String>()

    private val muteUserInfo = ObservableValue<ManageAuthInfo>()


    private val managerAuth = ObservableValue<ManageAuthInfo>()
    private val refreshEvent = ObservableValue<Any>()


    /**
     * 申请连麦列表
     */
    private val applyCount = ObservableValue<Int>()
    private val applyUsers = ObservableValue<ArrayList<ManageUserInfo>>()
    /**
     * 在线列表
     */
    private val onlineUsers = ObservableValue<ArrayList<ManageUserInfo>>()
    /**
     * 贡献精品
     */
    private val guardUsers = ObservableValue<ArrayList<ManageUserInfo>>()




    /**
     * Empties the online and apply lists in place and posts no refresh; holders with no value are
     * skipped.
     */
    fun clearLists(){
        onlineUsers.value?.clear()
        applyUsers.value?.clear()
    }


    /**
     * Uses status 1. doOnSuccess marks the anchor as followed and posts the bus event before
     * followRoomMessage gets the response.
     */
    fun followCurrentRoom(){
        compositeDisposable.add(
            RoomRepository.followRoomUser(liveId, anchorUserId, 1)
                .doOnSuccess {
                    setAnchorFollowStatus(true)
                    RxBus.post(UIEventUserFollowUpdate(anchorUserId, true))
                }
                .subscribe(  {  followRoomMessage.postValue(it)  }, postErrorMessage)
        )
    }
    //申请麦列表
    fun getApplyUsers(): ObservableValue<ArrayList<ManageUserInfo>> {
        return applyUsers
    }

    fun getApplyCount(): ObservableValue<Int> {
        return applyCount
    }

    fun loadApplyList() {
        compositeDisposable.add(
            RoomRepository.getApplyUsers(liveId)
                .doOnSuccess {
                    // The count comes from the response, not from the list size. Both are stored
                    // before the subscribe callback posts refreshEvent.
                    applyUsers.value = it.userList
                    applyCount.postValue(it.count)
                }.subscribe( {  refreshEvent.postValue(Any())}, IgnoreErrorConsumer.instance)
        )
    }


    /**
     * 关注用户的result
     */
    fun getFollowRoomMessage(): ObservableValue<String> {
        return followRoomMessage
    }

    /**
     * 关注用户的result
     */
    fun getFollowResult(): ObservableValue<String> {
        return followResult
    }

    fun getManagerAuth(): ObservableValue<ManageAuthInfo> {
        return managerAuth
    }

    fun getMuteUserInfo(): ObservableValue<ManageAuthInfo> {
        return muteUserInfo
    }

    /**
     * 守护列表
     */
    fun loadGuardList() {
        compositeDisposable.add(
            RoomRepository.getGuardUsers(liveId)
                .doOnSuccess {
                    // Replaces the guard list only on success; on error the old list stays.
                    guardUsers.value = it.guardUserList
                }.subscribe(  {  refreshEvent.postValue(Any())}, IgnoreGuardListErrorConsumer.instance)
        )
    }



    fun getGuardUsers(): ObservableValue<ArrayList<ManageUserInfo>> {
        return guardUsers
    }

    /**
     * Page number for refreshOnlineUsers. It resets to 0 on refresh and goes up by one per further
     * load, even when that load fails.
     */
    private var pageIndex = 0
    /**
     * 在线列表
     */
    fun getOnlineUsers(): ObservableValue<ArrayList<ManageUserInfo>> {
        return onlineUsers
    }

    fun getUserCard(): ObservableValue<UserCardInfo> {
        return userCard
    }

    /**
     * 刷新事件，例如需要刷新界面，支持 postValue
     */
    fun getRefreshEvent(): ObservableValue<Any> {
        return refreshEvent
    }


    /**
     * 关注用户接口
     */
    fun followRoom(uid: String, status: Int) {
        // FollowUpdateConsumer posts the bus event before followResult receives the response.
        // Unlike followCurrentRoom, roomAnchorInfo is not updated.
        compositeDisposable.add(RoomRepository.followRoomUser(liveId, uid, status)
            .doOnSuccess(FollowUpdateConsumer(uid, status))
            .subscribe( { getFollowResult().postValue(it) }, postErrorMessage))
    }


    /**
     * 设置用户是否被禁言
     */
    fun setUserMute(info: ManageAuthInfo, flag: Int) {
        // A null userId is sent as an empty string. On success the same info object is changed,
        // with any flag other than 1 meaning unmuted, and posted again.
        compositeDisposable.add(
            RoomRepository.muteUserByUid(liveId, info.userId?:"", flag)
                .doOnSuccess {
                    info.muteStatus = if (flag == 1) 1 else 0
                    getMuteUserInfo().postValue(info)
                }.subscribe( postMessage, postErrorMessage))
    }




    /**
     * Index 0 returns all entries, 1 those with gender 1, 2 those with gender 2, and 3 those with
     * bossApply 1. Any other index, or a list with no value, gives an empty list. Example: for [A
     * gender 1, B gender 2 bossApply 1], index 3 returns [B]. The result is a new list holding the
     * same user objects.
     */
    fun filterApplyUsers(index: Int): ArrayList<ManageUserInfo> {
        val res = ArrayList<ManageUserInfo>()
        applyUsers.value?.let {
            when (index) {
                1 -> it.forEach { u ->
                    if (u.gender == 1)
                        res.add(u)
                }
                2 -> it.forEach { u ->
                    if (u.gender == 2)
                        res.add(u)
                }
                3 -> it.forEach { u ->
                    if (u.bossApply == 1)
                        res.add(u)
                }
                0 -> res.addAll(it)
                else -> {}
            }
        }
        return res
    }


    /**
     * 设置房主或管理
     */
    fun setAnchorRoomAdmin(isAdmin: Boolean) {
        // Does nothing if the anchor info or its relationInfo is null.
        roomAnchorInfo?.relationInfo?.isRoomAdmin = if (isAdmin) 1 else 0
    }

    /**
     * 设置关注房主
     */
    fun setAnchorFollowStatus(isAdmin: Boolean) {
        // True sets followStatus to 1; the parameter concerns following, not admin rights.
        roomAnchorInfo?.relationInfo?.followStatus = if (isAdmin) 1 else 0
    }


    fun loadUserCard(uid: String) {
        compositeDisposable.add(RoomRepository.getUserCardInfo(liveId, uid)
            .subscribe( {
                getUserCard().postValue(it)
            }, postErrorMessage))
    }


    /**
     * 加载用户管理权限
     */
    fun loadManagerAuth(uid: String) {
        // SetUserIdConsumer writes uid into the returned info before it reaches managerAuth, so
        // setUserMute and setRoomAdminStatus can later read info.userId.
        compositeDisposable.add(
            RoomRepository.getManageAction(liveId, uid)
                .doOnSuccess(SetUserIdConsumer(uid))
                .subscribe( {  getManagerAuth().postValue(it) }, postErrorMessage)
        )
    }


    fun kickOutUser(uid: String) {
        // Neither kick call changes the local online or apply lists.
        compositeDisposable.add(RoomRepository.kickOutUser(liveId, uid).subscribe( postMessage, postErrorMessage))
    }

    fun kickOutGuestUser(uid: String) {
        compositeDisposable.add(
            RoomRepository.kickOutUserForeverByUid(liveId, uid).subscribe( postMessage, postErrorMessage)
        )
    }

    /**
     * 删除申请队列里的用户
     */
    fun removeApplyUser(id: String?) {
        if (id == null) return
        // Builds a new list, so references to the old list keep every entry. Example: with 5
        // entries and one match, the count becomes 4. With no list, the count is 0.
        val list = applyUsers.value?.filter { id != it.userId } ?: emptyList()
        applyUsers.value = ArrayList(list)
        applyCount.postValue(list.size)
        refreshEvent.postValue(Any())
    }


    fun setRoomAdminStatus(info: ManageAuthInfo, status: Int) {
        compositeDisposable.add(
            RoomRepository.setAdminByUid(liveId, info.userId?:"", status)
                .doOnSuccess(RoomAdminConsumer(info, status))
                .subscribe( postMessage, postErrorMessage)
        )
    }


    fun updateMicStatus(id: String?, isConnect: Boolean) {
        if (id == null) return
        // Edits matching entries in place. Disconnecting also clears inOnMicBoss, and both cases
        // reset inviteClickTimestamp. refreshEvent is posted even when nothing matched.
        onlineUsers.value?.forEach {
            if (id == it.userId) {
                if (isConnect) {
                    it.isInMic = 1
                } else {
                    it.isInMic = 0
                    it.inOnMicBoss = 0
                }
                it.inviteClickTimestamp = 0
            }
        }
        refreshEvent.postValue(Any())
    }


    fun refreshOnlineUsers(refresh: Boolean = true) {
        // The list is captured at call time and reused, so on success the holder keeps the same
        // instance.
        val oldUsers = onlineUsers.value ?: ArrayList()
        if (refresh) {
            pageIndex = 0
        } else {
            pageIndex++
        }
        compositeDisposable.add(
            RoomRepository.getOnlineUsers(liveId, pageIndex)
                .doOnSuccess {
                    // Each success replaces the contents with only the fetched page. Example: a
                    // call with refresh false asks for page 1, and afterwards the list holds only
                    // page 1 users.
                    oldUsers.clear()
                    oldUsers.addAll(it.userList ?: emptyList())
                    onlineUsers.value = oldUsers
                }.subscribe( {  refreshEvent.postValue(Any())}, IgnoreUserListErrorConsumer.instance)
        )
    }

}

/*
 * Gives the voice-room screens one place to call the room service: each function forwards its
 * arguments to a method of one shared service object and returns the reply as an RxJava 2 Single.
 * Some functions reorder those arguments or add fixed values. The functions that return a Single
 * share one chain: the request is subscribed on the IO scheduler, the result moves to the Android
 * main thread, and checkData or checkDataWithRetmsg then turns the wrapped response into the value
 * callers receive. Nothing is sent until a caller subscribes to that Single. Four functions return
 * nothing and subscribe themselves, so their requests start at once and their outcome never
 * reaches the caller.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.base.checkData
import com.zaldanex.allclass.lib_common.beans.base.checkDataWithRetmsg
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserList
import com.zaldanex.allclass.lib_voice_ui.beans.DailyTaskEntity
import com.zaldanex.allclass.lib_voice_ui.beans.ExchangePageBean
import com.zaldanex.allclass.lib_voice_ui.beans.FollowStatus
import com.zaldanex.allclass.lib_voice_ui.beans.FriendRoomApplyInfo
import com.zaldanex.allclass.lib_voice_ui.beans.GuardUserList
import com.zaldanex.allclass.lib_voice_ui.beans.HomeBoxPageBean
import com.zaldanex.allclass.lib_voice_ui.beans.IncomeRecordEntity
import com.zaldanex.allclass.lib_voice_ui.beans.LastTicketsData
import com.zaldanex.allclass.lib_voice_ui.beans.LotteryResult
import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList
import com.zaldanex.allclass.lib_voice_ui.beans.LuckyWheelInfo
import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo
import com.zaldanex.allclass.lib_voice_ui.beans.ManageUserList
import com.zaldanex.allclass.lib_voice_ui.beans.MyAvatarInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RandomGiftList
import com.zaldanex.allclass.lib_voice_ui.beans.RecordEndInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RedLimitBean
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketRankUser
import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketResult
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RelationInfoUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomBagUseResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftList
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftTab
import com.zaldanex.allclass.lib_voice_ui.beans.RoomIncomeInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSetupInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import com.zaldanex.allclass.lib_voice_ui.beans.SearchUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.TaskAwardEntity
import com.zaldanex.allclass.lib_voice_ui.beans.UserCardInfo
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Keeps no mutable state. Its only field is the service built at initialization, and each function
 * builds a fresh chain per call, so two calls never share a request.
 */
object RoomRepository {

    /**
     * Returns the object itself, so RoomRepository.instance and RoomRepository reach the same
     * singleton; the getter creates nothing.
     */
    val instance: RoomRepository get() = this

    /**
     * Built once, when the object is first initialized, from ApiServiceFactory.instance for the
     * VoiceRoomApi interface. Every function below goes through this one value, so a change in the
     * factory setup reaches all of them.
     */
    private val roomService = ApiServiceFactory.instance.getService(VoiceRoomApi::class.java)

    /**
     * Fire-and-forget: the mic-waiver request starts on the IO scheduler right away and the
     * returned Disposable is dropped, so the caller learns neither success nor failure. The
     * service receives toUid before liveId, the reverse of this function's parameter order;
     * waiverRtc makes the same call but returns the result.
     */
    fun stopRtc(liveId: String, toUid: String) {
        roomService.requestMicWaiver(toUid, liveId)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Sends toUid, liveId and state to setUserMute and reads the reply with checkData as a
     * RelationInfo. muteUserByUid makes the same request but reads the reply with
     * checkDataWithRetmsg as a String. Its parameters are ordered (liveId, toUid), yet both
     * functions pass toUid first to the service.
     */
    fun muteUserByPifd(toUid: String, liveId: String, state: Int = 1): Single<RelationInfo> {
        // Operator order matters. subscribeOn puts the request on the IO scheduler and observeOn
        // moves delivery to the main thread. Because map comes after observeOn, the checkData
        // conversion also runs on the main thread. If the conversion throws, the Single ends with
        // that error instead of a value. The same chain repeats in every function below that
        // returns a Single.
        return roomService.setUserMute(toUid, liveId, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun muteUserByUid(liveId: String, toUid: String, state: Int = 1): Single<String> {
        return roomService.setUserMute(toUid, liveId, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * Passes liveId before toUid to kickRoomUser, and type defaults to 1 when omitted.
     * kickOutUserForeverByUid sends the two ids to the same endpoint in opposite positions.
     */
    fun kickOutUserForever(liveId: String, toUid: String, type: Int = 1): Single<RelationInfo> {
        return roomService.kickRoomUser(liveId, toUid, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Same endpoint as kickOutUserForever with the two ids in swapped argument positions, and the
     * reply is read by checkDataWithRetmsg into a String.
     */
    fun kickOutUserForeverByUid(liveId: String, toUid: String, type: Int = 1): Single<String> {
        return roomService.kickRoomUser(toUid, liveId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * Uses kickLiveUser, a separate endpoint from kickRoomUser, and sends no type argument.
     */
    fun kickOutUser(liveId: String, toUid: String): Single<String> {
        return roomService.kickLiveUser(liveId, toUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * setAdminByUid and setAdminByPifd both call setRoomManager with the target id first, liveId
     * second and state defaulting to 1. This one decodes the reply as a String, the Pifd variant
     * as a RelationInfo.
     */
    fun setAdminByUid(liveId: String, toUid: String, state: Int = 1): Single<String> {
        return roomService.setRoomManager(toUid, liveId, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    fun setAdminByPifd(toPifd: String, liveId: String, state: Int = 1): Single<RelationInfo> {
        return roomService.setRoomManager(toPifd, liveId, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * liveId may be omitted by callers; it goes second in the service call, after toUid, and type
     * passes through unchanged.
     */
    fun followRoomUser(liveId: String = "", toUid: String, type: Int): Single<String> {
        return roomService.followUser(toUid, liveId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * page is passed straight through, so callers own the page counter; the repository keeps no
     * paging state between calls.
     */
    fun getRoomMuteList(liveId: String, page: Int): Single<PageHead<RelationInfoUserInfo>> {
        return roomService.getMuteList(liveId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Same (liveId, page) shape as the mute list, read from getKickUserList into a PageHead of
     * RelationInfoUserInfo.
     */
    fun getForeverKickOutList(
        liveId: String,
        page: Int
    ): Single<PageHead<RelationInfoUserInfo>> {
        return roomService.getKickUserList(liveId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Income records for one live session are paged the same way: callers supply the page and get
     * back a PageHead of IncomeRecordEntity.
     */
    fun getCurrentLiveIncomeRecords(
        liveId: String,
        page: Int
    ): Single<PageHead<IncomeRecordEntity>> {
        return roomService.getLiveGiftIncomeList(liveId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Takes no page, unlike the mute and kick lists, yet still yields a PageHead.
     */
    fun getRoomManagerList(liveId: String): Single<PageHead<RelationInfoUserInfo>> {
        return roomService.getRoomManagerList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reads getAgentRoomInfo for the room and decodes the reply as RoomSetupInfo.
     */
    fun getRoomSetupInfo(liveId: String): Single<RoomSetupInfo> {
        return roomService.getAgentRoomInfo(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Returns the recommendation blocks as a List of MixBlockData, the same data type the home
     * screen beans use.
     */
    fun getLiveEndRecommendations(liveId: String): Single<List<MixBlockData>> {
        return roomService.getCloseLiveRecommend(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Returns the message text from checkDataWithRetmsg rather than a data object.
     */
    fun clearCharmValue(liveId: String): Single<String> {
        return roomService.clearCharmScore(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * All five values go to changeLiveTopic in the order received, with anchorPfid first and title
     * last.
     */
    fun modifyLiveInfo(
        anchorPfid: String,
        liveId: String,
        tagId: String,
        cover: String,
        title: String
    ): Single<String> {
        return roomService.changeLiveTopic(anchorPfid, liveId, tagId, cover, title)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * The notice text is sent as given; the reply comes back as message text.
     */
    fun updateRoomNotice(liveId: String, notice: String): Single<String> {
        return roomService.writeLiveNotice(liveId, notice)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * Decodes the live income reply into RoomIncomeInfo.
     */
    fun getRoomIncome(liveId: String): Single<RoomIncomeInfo> {
        return roomService.getLiveIncome(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reads getRandomGiftImages and yields a List of RandomGiftList.
     */
    fun fetchRandomGiftList(liveId: String): Single<List<RandomGiftList>> {
        return roomService.getRandomGiftImages(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }


    /**
     * Sends (liveId, uid) to getManageAuthData and yields the ManageAuthInfo for that user in that
     * room.
     */
    fun getManageAction(liveId: String, uid: String): Single<ManageAuthInfo> {
        return roomService.getManageAuthData(liveId, uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reads getGuardOnlineList into a GuardUserList.
     */
    fun getGuardUsers(liveId: String): Single<GuardUserList> {
        return roomService.getGuardOnlineList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * getMicWaitingList and getOnlineUserList both decode into ManageUserList; only the online
     * list takes a page.
     */
    fun getApplyUsers(liveId: String): Single<ManageUserList> {
        return roomService.getMicWaitingList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun getOnlineUsers(liveId: String, page: Int): Single<ManageUserList> {
        return roomService.getOnlineUserList(liveId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reads getAvatarGiftPile into a List of AvatarGiftInfo.
     */
    fun fetchAvatarGiftList(liveId: String): Single<List<AvatarGiftInfo>> {
        return roomService.getAvatarGiftPile(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reads getLoopOnlineUserList into an AvatarUserList.
     */
    fun getAvatarOnlineUsers(liveId: String): Single<AvatarUserList> {
        return roomService.getLoopOnlineUserList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * The third service argument is fixed at 20 and cannot be set by callers; keyWord and page
     * pass through unchanged.
     */
    fun searchUser(keyWord: String, page: Int): Single<PageHead<SearchUserInfo>> {
        return roomService.searchUser(keyWord, page, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * bg is forwarded to setLiveBackground unchanged, and the reply is returned as message text.
     */
    fun updateRoomBg(liveId: String, bg: String): Single<String> {
        return roomService.setLiveBackground(liveId, bg)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    fun getLuckyWheelInfo(liveId: String): Single<LuckyWheelInfo> {
        return roomService.getLuckyWheelInfo(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * RxJava 2 does not let a Single emit null, so if checkData yields null here the Single ends
     * with a NullPointerException error instead of a success. The same holds for the other Any?
     * results below.
     */
    fun setHelloWord(liveId: String, text: String): Single<Any?> {
        return roomService.setWelcomeWords(liveId, text)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * publishLove and chooseLove both send (liveId, uid), but to different endpoints:
     * publishFriendRoomChoice here, chooseFriendRoomLove below.
     */
    fun publishLove(liveId: String, uid: String): Single<Any> {
        return roomService.publishFriendRoomChoice(liveId, uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun chooseLove(liveId: String, uid: String): Single<Any> {
        return roomService.chooseFriendRoomLove(liveId, uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * state is passed to muteAllMics as given, and the reply is read as message text.
     */
    fun muteAllRtc(liveId: String, state: Int): Single<String> {
        return roomService.muteAllMics(liveId, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * Reads getFriendRoomWaitingList and returns it as FriendRoomApplyInfo.
     */
    fun requestFriendRoom(liveId: String): Single<FriendRoomApplyInfo> {
        return roomService.getFriendRoomWaitingList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Fire-and-forget: cmd and msgId go to setYoungMode on the IO scheduler at once, and the
     * result is never read.
     */
    fun dispatchCommand(cmd: Int, msgId: String) {
        roomService.setYoungMode(cmd, msgId)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Stamps the request with System.currentTimeMillis() at the moment of the call, in
     * milliseconds since the epoch. Both callbacks are empty, so success and error alike are
     * dropped on the main thread.
     */
    fun reportTimestamp() {
        roomService.reportChatCall(System.currentTimeMillis())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

    /**
     * Takes no arguments and decodes the reply as RoomPrepareInfo.
     */
    fun prepareVoiceLive(): Single<RoomPrepareInfo> {
        return roomService.getRoomPrepareInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reads getRoomGiftList for the room into a RoomGiftList.
     */
    fun fetchGiftList(liveId: String): Single<RoomGiftList> {
        return roomService.getRoomGiftList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * openBoss is forwarded to switchMicBoss as given.
     */
    fun manageBossSeat(liveId: String, openBoss: Int): Single<Any> {
        return roomService.switchMicBoss(liveId, openBoss)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * type defaults to 0, and the service gets toUid before liveId.
     */
    fun applyRtc(liveId: String, toUid: String, type: Int = 0): Single<Any?> {
        return roomService.requestMic(toUid, liveId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Reorders the values for setLiveManager as (type, toUid, liveId, value). manageSelf uses
     * setUserManager with no target id, and stopLive reuses that endpoint with fixed values.
     */
    fun manageRtc(liveId: String, toUid: String, type: Int, value: Int): Single<Any?> {
        return roomService.setLiveManager(type, toUid, liveId, value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * The service gets (toUid, liveId) here, as in stopRtc.
     */
    fun waiverRtc(liveId: String, toUid: String): Single<Any?> {
        // Unlike stopRtc, the caller subscribes here and sees the checkData result or its error.
        return roomService.requestMicWaiver(toUid, liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * rejectMicRequest also gets toUid before liveId.
     */
    fun rejectRtc(liveId: String, toUid: String): Single<Any?> {
        return roomService.rejectMicRequest(toUid, liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun acceptRtc(
        liveId: String,
        toUid: String,
        toCurOtherMicNum: Int = 0,
        type: Int = 0
    ): Single<Any?> {
        // toCurOtherMicNum and type default to 0 and follow toUid and liveId in the service call.
        return roomService.acceptMicRequest(toUid, liveId, toCurOtherMicNum, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * fToUid goes first, then liveId, then toUid; deleteWaitingUser receives both ids.
     */
    fun deleteRtcApply(liveId: String, fToUid: String, toUid: String): Single<Any> {
        return roomService.deleteWaitingUser(fToUid, liveId, toUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * status and type pass to controlFriendRoomGame unchanged.
     */
    fun setGameProgress(liveId: String, status: Int, type: Int): Single<Any?> {
        return roomService.controlFriendRoomGame(liveId, status, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Sends toPifd before liveId to getMiniHome.
     */
    fun getUserCardInfo(liveId: String, toPifd: String): Single<UserCardInfo> {
        return roomService.getMiniHome(toPifd, liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Here liveId comes first, the opposite of getUserCardInfo's order.
     */
    fun getWebPendantList(liveId: String, toPifd: String): Single<List<PluginEntity>> {
        return roomService.getPendantList(liveId, toPifd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Takes no room or user id and decodes the reply as MyAvatarInfo.
     */
    fun getMyAvatarInfo(): Single<MyAvatarInfo> {
        return roomService.getMyAvatars()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun useAvatar(avatarId: Int): Single<Any> {
        return roomService.useAvatar(avatarId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * field and sex are passed to editUserInfo unchanged.
     */
    fun modifySex(field: String, sex: Int): Single<Any> {
        return roomService.editUserInfo(field, sex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun fetchDailyTaskList(liveId: String): Single<DailyTaskEntity> {
        return roomService.getDailyTaskList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * taskId goes to receiveTaskPrize, and the reply decodes as TaskAwardEntity.
     */
    fun getTaskAward(taskId: Int): Single<TaskAwardEntity> {
        return roomService.receiveTaskPrize(taskId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * The bag is returned as a List of RoomGiftTab, the same tab type used for gifts.
     */
    fun getBagList(liveId: String): Single<List<RoomGiftTab>> {
        return roomService.getRoomBagList(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Only the image url and its height go to sendChatMessage; no width is sent.
     */
    fun sendImgChatMsg(liveId: String, url: String, height: Float): Single<Any> {
        return roomService.sendChatMessage(liveId, url, height)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun sendStickerChatMsg(liveId: String, id: String): Single<Any> {
        return roomService.sendStickerMessage(liveId, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * collectChatSticker takes an Int id, while sendStickerChatMsg takes a String id.
     */
    fun collectChatSticker(pfid: String, id: Int): Single<String> {
        return roomService.addEmoticon(pfid, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    /**
     * Takes no room id; fetchBgmList decides the content.
     */
    fun getSongList(): Single<List<RoomSongInfo>> {
        return roomService.fetchBgmList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Passes only liveId to deleteBgm.
     */
    fun deleteSongList(liveId: String): Single<Any> {
        return roomService.deleteBgm(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }


    /**
     * uid is forwarded to getFollowStatus, and the reply decodes as FollowStatus.
     */
    fun getFollowState(uid: String): Single<FollowStatus> {
        return roomService.getFollowStatus(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun getRoomDetail(
        liveId: String,
        sourceBlock: String,
        sceneId: String = ""
    ): Single<RoomAnchorInfo> {
        // The third service argument is fixed as an empty string, so only liveId, sourceBlock and
        // sceneId vary between calls; sceneId may be omitted.
        return roomService.enterRoom(liveId, sourceBlock, "", sceneId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * No target id is sent, only type, liveId and value. stopLive calls the same endpoint with
     * type 3 and value 0.
     */
    fun manageSelf(liveId: String, type: Int, value: Int): Single<Any> {
        return roomService.setUserManager(type, liveId, value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun startLive(
        classifyId: String,
        platform: Int,
        topic: String,
        bc: String,
        notice: String?,
        cityStr: String,
        liveType: Int
    ): Single<RoomAnchorInfo> {
        // The seventh service argument is the fixed string "Lang". notice may be null and is
        // forwarded as it is.
        return roomService.startLive(
            classifyId,
            platform,
            topic,
            bc,
            notice,
            cityStr,
            "Lang",
            liveType
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * liveId may be null and is forwarded to endLive unchanged.
     */
    fun endRecord(liveId: String?): Single<RecordEndInfo> {
        return roomService.endLive(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Same IO, main-thread and checkData chain, only written on fewer lines.
     */
    fun fetchMixTabs(): Single<List<MixTab>> {
        return roomService.getMixTabList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * The only call that hands checkData an argument, an empty list of MixBlockEntity; url and
     * page go to getMixBlocks unchanged.
     */
    fun fetchMixBlocks(url: String, page: Int): Single<List<MixBlockEntity>> {
        return roomService.getMixBlocks(url, page).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData(emptyList()) }
    }

    /**
     * Fire-and-forget form of manageSelf(liveId, 3, 0): the request starts immediately on IO, and
     * no result is returned.
     */
    fun stopLive(liveId: String) {
        roomService.setUserManager(3, liveId, 0)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun useBagGift(
        liveId: String,
        bagId: Long,
        toUid: String,
        giftId: String,
        count: Int,
        uuid: String
    ): Single<RoomBagUseResult> {
        // useBagItem takes the values in a different order than this function: giftId, bagId,
        // toUid, liveId, count, uuid. bagId is a Long while giftId is a String.
        return roomService.useBagItem(giftId, bagId, toUid, liveId, count, uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun sendGift(
        liveId: String,
        toPifd: String,
        giftId: String,
        count: Int,
        multi: Int,
        specialId: Long,
        giveType: Int,
        giveUids: String
    ): Single<RoomGiftSendResult> {
        // Forwards all eight values in the order received. specialId is a Long, and giveUids is a
        // single String.
        return roomService.sendGift(
            liveId,
            toPifd,
            giftId,
            count,
            multi,
            specialId,
            giveType,
            giveUids
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * liveId, envelopeId and url go to openRedpacket in that order.
     */
    fun openRedpacket(liveId: String, envelopeId: String, url: String): Single<RedpacketResult> {
        return roomService.openRedpacket(liveId, envelopeId, url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * Sends (liveId, lotteryId) to openLottery and decodes a LotteryResult.
     */
    fun lotteryOpen(liveId: String, lotteryId: String): Single<LotteryResult> {
        return roomService.openLottery(liveId, lotteryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun getBoxPageInfo(): Single<HomeBoxPageBean> {
        return roomService.getMysteryBoxIndex()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun getRedPackageLimit(): Single<RedLimitBean> {
        return roomService.getRedLimitConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * money is forwarded as an Int, and the reply is returned as message text.
     */
    fun setRedPackageLimit(money: Int): Single<String> {
        return roomService.setRedLimit(money)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkDataWithRetmsg() }
    }

    fun getExchangeInfo(): Single<ExchangePageBean> {
        return roomService.getTicketExchangeInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * ticket goes to exchangeTickets, and the reply decodes as LastTicketsData.
     */
    fun exchangeTicket(ticket: Int): Single<LastTicketsData> {
        return roomService.exchangeTickets(ticket)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * boxId is sent to exchangePointShopItem.
     */
    fun boxExchange(boxId: Int): Single<Any> {
        return roomService.exchangePointShopItem(boxId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    /**
     * id and drawType go to drawMysteryBox unchanged.
     */
    fun drawBox(id: Int, drawType: Int): Single<LuckDrawList> {
        return roomService.drawMysteryBox(id, drawType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData() }
    }

    fun getRedpacketRankList(
        liveId: String,
        envelopeId: String,
        url: String,
        smile: Boolean
    ): Single<List<RedpacketRankUser>> {
        // smile picks the endpoint. With smile true, getLotteryRanking gets only envelopeId and
        // url, and liveId is unused. With smile false, getRedpacketRanking gets liveId, envelopeId
        // and url. Both branches build the same chain and yield a List of RedpacketRankUser.
        return if (smile)
            roomService.getLotteryRanking(envelopeId, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData() }
        else
            roomService.getRedpacketRanking(liveId, envelopeId, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData() }
    }
}

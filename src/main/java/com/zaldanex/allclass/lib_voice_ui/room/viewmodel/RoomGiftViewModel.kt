/*
 * Keeps the gift panel state of a voice room: the store gift list, the bag tabs, the results of
 * sending gifts and using bag gifts, and the follow status. Each piece lives in an ObservableValue
 * that callers observe. The fetch and send methods subscribe to RoomRepository singles, publish
 * with postValue and register their disposables in compositeDisposable. Send and bag-use results
 * edit the cached lists in place before they are posted. The selected receivers are kept in
 * seatUserIds, which selectSeat and cacheSeatUser write and buildSeatPosList reads. Incoming gift
 * events become display and effect entities by way of findGiftById over the cached store list.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.AddRoomHotValue
import com.zaldanex.allclass.lib_voice_ui.beans.RoomBagUseResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftList
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftSendResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftTab
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.SeatUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftPos
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift
import com.zaldanex.allclass.lib_voice_ui.room.component.effect.RoomEffectEntity
import com.zaldanex.allclass.lib_voice_ui.room.component.view.custom.GiftPathData
import com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket.RedpacketDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SeatPositionCalculator
import io.reactivex.functions.Consumer

class RoomGiftViewModel(frame: RoomFrame) : AbstractViewModel(frame) {

    /**
     * Store gift list from fetchGiftList; clearGiftData and applyGiftUpgrade mutate its tabList
     * and backList in place without reposting.
     */
    private val giftListData = ObservableValue<RoomGiftList>()
    /**
     * Bag tabs from fetchBagTabs; useBagGift edits their gift lists in place instead of posting
     * new lists.
     */
    private val tabListData = ObservableValue<List<RoomGiftTab>>()
    private val bagUseResultData = ObservableValue<RoomBagUseResult>()
    private val giftSendResultData = ObservableValue<RoomGiftSendResult>()
    /**
     * Gets a send result only when sendGift was called with fromPanel true, while
     * giftSendResultData gets every successful send.
     */
    private val selectedGiftSendResultData = ObservableValue<RoomGiftSendResult>()
    private val followStatusData = ObservableValue<Int>()

    /**
     * Built on first access by the shared factory, then reused.
     */
    val fastSendAnchor by lazy(FastSendInfoFactory.instance)
    /**
     * Maps seat position to the selected receiver's user id, with an empty string when the seat
     * has no user; seat 0 is the anchor.
     */
    private val seatUserIds = HashMap<Int, String>()
    /**
     * Absolute end of the discount in epoch milliseconds, or 0 when the last gift fetch reported
     * none.
     */
    var discountEndTime = 0L

    /**
     * Returns a new list, so callers may modify it freely; an unknown type or data that has not
     * loaded yet gives an empty list.
     */
    fun getTabsByType(tabType: Int): ArrayList<RoomGiftTab> {
        val result = ArrayList<RoomGiftTab>()
        when (tabType) {
            // 标签类型, 1：商店，2：背包
            1 -> {
                giftListData.value?.tabList?.let { result.addAll(it) }
            }

            2 -> {
                tabListData.value?.let { result.addAll(it) }
            }
        }
        return result
    }

    /**
     * Searches the bag tabs and copies the gift list of the first tab whose id matches; with no
     * match the result is empty.
     */
    fun getGiftsByTabId(tabId: Int): ArrayList<RoomGiftInfo> {
        val result = ArrayList<RoomGiftInfo>()
        tabListData.value?.takeIf { it.isNotEmpty() }?.let {
            val tab = it.find { info -> info.tabId == tabId }
            tab?.let { giftTab ->
                giftTab.giftList?.let { giftList ->
                    result.addAll(giftList)
                }
            }
        }
        return result
    }

    /**
     * Searches the store tabs and returns the tab's own list rather than a copy, so a caller's
     * changes reach the cached data. A tab with the right id but a null list is skipped.
     */
    fun getGiftListByTabId(tabId: Int): ArrayList<RoomGiftInfo> {
        giftListData.value?.let {
            val tabList = it.tabList
            if (!tabList.isNullOrEmpty()) {
                val giftTab = tabList.find {
                    it.tabId == tabId && it.giftList != null
                }
                giftTab?.giftList?.let {
                    return it
                }
            }
        }
        return ArrayList()
    }

    fun getTabListData(): ObservableValue<List<RoomGiftTab>> {
        return tabListData
    }

    /**
     * The RoomGiftList object is kept and nothing is posted, so observers are not notified of the
     * cleared data.
     */
    fun clearGiftData() {
        giftListData.value?.let {
            it.backList?.clear()
            it.tabList?.clear()
            it.goldBalance = 0.0
        }
    }

    fun fetchBagTabs() {
        // Both fetches do nothing unless isFromRemoteInfo is set.
        if (!isFromRemoteInfo) {
            return
        }
        // A failure is swallowed by the shared consumer, so tabListData keeps its previous value.
        val disposable = RoomRepository.getBagList(liveId)
            .doOnSuccess(BagTabListConsumer.instance)
            .subscribe(Consumer { tabList -> tabListData.postValue(tabList) }, BagFetchErrorConsumer.instance)
        compositeDisposable.add(disposable)
    }

    fun fetchGiftList() {
        if (!isFromRemoteInfo) {
            return
        }
        // doOnSuccess writes the balances into the session before the subscriber posts the list.
        val disposable = RoomRepository.fetchGiftList(liveId)
            .doOnSuccess(Consumer { giftList ->
                updateBalance(giftList.goldBalance, giftList.catFood)
            })
            .subscribe(Consumer { giftList ->
                discountEndTime = if (giftList.discountTime > 0) {
                    // discountTime is taken as seconds: with 90 and a current time T, the result
                    // is T + 90000 ms.
                    System.currentTimeMillis() + giftList.discountTime * 1000
                } else 0
                giftListData.postValue(giftList)
            }, GiftFetchErrorConsumer.instance)
        compositeDisposable.add(disposable)
    }

    /**
     * The two requests run independently, and either may finish first.
     */
    fun refreshAll() {
        fetchGiftList()
        fetchBagTabs()
    }

    fun useBagGift(giftId: String, bagProdId: Long, giftNum: Int, sendPositions: String?) {
        // A null sendPositions is sent as an empty string.
        val single = RoomRepository.useBagGift(liveId, bagProdId, anchorUserId, giftId, giftNum, sendPositions.orEmpty())
        val disposable = single.subscribe(Consumer { result ->
            if (result.redPaySt == 1) {
                roomAnchorInfo?.redPaySt = result.redPaySt
            }
            RxBus.post(AddRoomHotValue(result.popularity))
            val gifts = result.bagGift
            if (!gifts.isNullOrEmpty()) {
                val tabs = tabListData.value
                if (!tabs.isNullOrEmpty()) {
                    // For each returned gift, the first tab with the same tabId is found. An entry
                    // with the same bagProdId there is updated; otherwise the gift is appended. A
                    // gift whose tabId matches no tab is dropped.
                    gifts@ for (gift in gifts) {
                        val e = tabs.iterator()
                        while (e.hasNext()) {
                            val tab = e.next()
                            if (tab.tabId == gift.tabId) {
                                // An empty list counts as no match, so the gift falls through to
                                // be appended.
                                val list = tab.giftList?.takeIf { it.isNotEmpty() }
                                val matchGift = list?.find {
                                    it.bagProdId == gift.bagProdId
                                }
                                if (list != null && matchGift != null) {
                                    matchGift.giftId = gift.giftId
                                    matchGift.tag = gift.tag
                                    matchGift.isValid = gift.isValid
                                    if (gift.info?.isNotEmpty() == true) {
                                        matchGift.info = gift.info
                                    }
                                    // Invalid entries are removed from the tab, and
                                    // selectGiftChange tells observers the current selection may
                                    // be gone.
                                    if (!gift.isValid) {
                                        result.selectGiftChange = true
                                        list.remove(matchGift)
                                    }
                                    // an existing bag entry was updated, nothing to append
                                    continue@gifts
                                }
                                // Nothing is appended when the tab's list is null; break stops the
                                // scan after the first tab with a matching id.
                                tab.giftList?.add(gift)
                                break
                            }
                        }
                    }
                }
            }
            // Posted even when no bag entry changed; errors go to the inherited errorHandler.
            bagUseResultData.postValue(result)
        }, errorHandler)
        compositeDisposable.add(disposable)
    }

    fun getBagUseResult(): ObservableValue<RoomBagUseResult> {
        return bagUseResultData
    }

    fun getGiftListData(): ObservableValue<RoomGiftList> {
        return giftListData
    }

    fun getAnchorSeatKey(): String {
        // The anchor's seat key, for example "0_123" for anchor "123"; position 0 is also the
        // anchor in buildSeatPosList.
        return "0_" + anchorUserId
    }

    fun getGiftSendResult(): ObservableValue<RoomGiftSendResult> {
        return giftSendResultData
    }

    fun fetchFollowStatus(userId: String) {
        // A failure posts 0, so observers cannot tell an error apart from a status of 0.
        val disposable = RoomRepository.getFollowState(userId)
            .subscribe(Consumer { followStatus ->
                followStatusData.postValue(followStatus.status)
            }, Consumer { throwable -> followStatusData.postValue(0) })
        compositeDisposable.add(disposable)
    }

    fun getFollowStatus(): ObservableValue<Int> {
        return followStatusData
    }

    fun updateBalance(balance: Double, catFood: Long) {
        // Writes straight into the session user, with no observable notification.
        AuthSession.authUser.balance = balance
        AuthSession.authUser.catFood = catFood
    }

    /**
     * rpPrice is the amount of a lucky packet; sendPositions the receivers' seat keys.
     */
    fun sendGift(giftId: String,
                 giftNum: Int,
                 giftType: Int,
                 prodClickId: Long,
                 rpPrice: Int = 0,
                 fromPanel: Boolean, sendPositions: String? = "") {
        // On success the steps run in order: balance, popularity, red packet state, gift upgrade,
        // then the posts. Observers therefore see the already upgraded lists.
        val disposable = RoomRepository
            .sendGift(liveId, anchorUserId, giftId, giftNum, giftType, prodClickId, rpPrice, sendPositions.orEmpty())
            .subscribe(Consumer { result ->
                updateBalance(result.balance, result.catFood)
                RxBus.post(AddRoomHotValue(result.popularity))
                if (result.redPaySt == 1) {
                    roomAnchorInfo?.redPaySt = result.redPaySt
                }
                val upgradeGiftInfo = result.upgradeGiftInfo
                // The upgrade is applied only when an upgrade gift with a positive id came back.
                if (upgradeGiftInfo != null && upgradeGiftInfo.giftId > 0) {
                    applyGiftUpgrade(result)
                }
                if (fromPanel) {
                    selectedGiftSendResultData.postValue(result)
                }
                giftSendResultData.postValue(result)
            },
                Consumer { e ->
                    RedpacketDialog.isShowing = false
                    // Every failure resets RedpacketDialog.isShowing; errors 738 and 739 are not
                    // shown, and all others go to stringHandler.
                    if (ErrorHelper.getErrorCode(e) != 738 && ErrorHelper.getErrorCode(
                            e
                        ) != 739
                    ) {
                        stringHandler(ErrorHelper.getErrorMessage(e))
                    }
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Store tabs are searched in order and then backList; the first match wins, and null means no
     * match.
     */
    fun findGiftById(id: Long): RoomGiftInfo? {
        giftListData.value?.tabList?.let {
            for (tab in it) {
                val matchGift = tab.giftList?.takeIf {
                    it.isNotEmpty()
                }?.firstOrNull { info -> info.giftId == id }
                matchGift?.let { return matchGift }
            }
        }
        giftListData.value?.backList?.takeIf { it.isNotEmpty() }?.firstOrNull { info ->
            info.giftId == id
        }?.let { giftInfo ->
            return giftInfo
        }
        return null
    }

    /**
     * A missing user id, icon or tail becomes an empty string. The seat lookup is passed as a
     * lambda, so it runs against the seat list at call time.
     */
    fun buildGiftDisplay(gift: IMEventRoomPresentGift): GiftPathData {
        val userId = gift.opUser?.userId ?: ""
        val defaultPack = gift.opInfo?.giftIcon ?: ""
        val giftUrl = gift.opInfo?.giftTail ?: ""
        return GiftPathData(
            userId,
            defaultPack,
            giftUrl,
            gift.opInfo?.giftFlash,
            gift.opInfo?.giftPos ?: emptyList(),
            { id: String -> findSeatByUserId(id) }
        )
    }

    fun buildGiftEffects(gift: IMEventRoomPresentGift): ArrayList<RoomEffectEntity>? {
        // Gives null without opInfo and an empty list when ResourceManager has no resource for
        // animResId.
        return gift.opInfo?.let { sendInfo ->
            val entities = ArrayList<RoomEffectEntity>()
            val resource = ResourceManager.getResource(sendInfo.animResId)
            if (resource != null) {
                val posList = sendInfo.giftPos
                // With no positions, a default ChatGiftPos is written into the event itself, so
                // exactly one entity is produced.
                if (posList.isNullOrEmpty()) {
                    sendInfo.giftPos = ArrayList()
                    sendInfo.giftPos!!.add(ChatGiftPos())
                }
                // One entity per position, all sharing the same download resource.
                sendInfo.giftPos?.forEach { movePath ->
                    val entity = RoomEffectEntity().apply {
                        this.giftPos = movePath
                        this.sender = gift.opUser
                        this.count = sendInfo.playTimes
                        this.mode = sendInfo.allMic
                        this.giftInfo = findGiftById(sendInfo.giftId)
                        this.downTask = resource
                    }
                    entities.add(entity)
                }
            }
            entities
        }
    }

    fun buildGiftPresent(gift: IMEventRoomPresentGift): RoomEffectEntity? {
        // Only the first position is used. Without any positions, an entity with its default
        // fields is still returned.
        gift.opInfo?.let { sendInfo ->
            val result = RoomEffectEntity()
            sendInfo.giftPos?.takeIf {
                it.isNotEmpty()
            }?.let {
                result.giftPos = it[0]
                result.sender = gift.opUser
                result.count = sendInfo.playTimes
                // Several positions mean multi-target mode, for example 3 positions give mode 1
                // and a single one gives 0.
                result.mode = if (it.size > 1) {
                    1
                } else {
                    0
                }
                result.giftInfo = findGiftById(sendInfo.giftId)
                val opUserId = gift.opUser?.userId
                // In multi-target mode, when the sender is not the anchor, the first path's target
                // avatar is set to the anchor's avatar.
                if (result.mode == 1 && opUserId != null && opUserId != anchorUserId) {
                    result.giftPos?.toAvatar = roomAnchorInfo?.anchorInfo?.avatarUrl
                }
            }
            return result
        }
        return null
    }

    fun getSelectedGiftSendResult(): ObservableValue<RoomGiftSendResult> {
        return selectedGiftSendResultData
    }

    /**
     * Marks the seat's user as selected, resets the selection map to this one seat and returns a
     * one-element list.
     */
    fun selectSeat(seatInfo: SeatPosInfo): ArrayList<SeatPosInfo> {
        val result = ArrayList<SeatPosInfo>()
        seatInfo.userInfo?.isCheaked = true
        result.add(seatInfo)
        seatUserIds.clear()
        seatUserIds[seatInfo.position] = seatInfo.userInfo?.userId ?: ""
        return result
    }

    /**
     * Seats passing isValidSeat are renumbered with a running counter from 1, while other seats
     * keep their own position. A user who is not found gives (-1, null).
     */
    private fun findSeatByUserId(userId: String): Pair<Int, SeatUserInfo?> {
        var seatNo = 0
        val seatList = rtcSeatPosListEvent.value ?: emptyList()
        seatList.forEach {
            var pos = it.position
            if (SeatPositionCalculator.isValidSeat(pos)) {
                // Example: if the first two seats are valid, they report 1 and 2 whatever their
                // stored positions are.
                pos = ++seatNo
            }
            if (userId == it.userInfo?.userId) {
                return Pair(pos, it.userInfo)
            }
        }
        return Pair(-1, null)
    }

    /**
     * The anchor is added at position 0 unless the current user is the anchor. Then every seat
     * with a user id other than the current user is added. These are the same objects as in
     * rtcSeatPosListEvent, so isCheaked is changed on the shared seat list.
     */
    fun buildSeatPosList(isAll: Boolean): ArrayList<SeatPosInfo> {
        val result = ArrayList<SeatPosInfo>()
        val seatList = rtcSeatPosListEvent.value ?: emptyList()
        if (!isCurrentAnchor()) {
            val anchor = SeatPosInfo()
            anchor.position = 0
            anchor.userInfo = SeatUserInfo().apply {
                userId = anchorUserId
                avatarUrl = roomAnchorInfo?.anchorInfo?.avatarUrl ?: ""
                if (isAll) {
                    isCheaked = true
                } else if (seatUserIds[anchor.position]?.takeIf { it == anchorUserId } != null) {
                    isCheaked = true
                }
            }
            result.add(anchor)
        }
        seatList.forEach {
            it.userInfo?.let { info ->
                info.userId?.let { userId ->
                    if (!AuthSession.isCurrentUser(userId)) {
                        if (isAll) {
                            it.userInfo!!.isCheaked = true
                        } else if (seatUserIds[it.position] == userId) { //如果还有值，根据位置做判断
                            it.userInfo!!.isCheaked = true
                        } else { //没有选中对象并且包含当前item
                            // Selected when the user id appears in the map under another position
                            // and the anchor is not selected.
                            it.userInfo!!.isCheaked = seatUserIds.containsValue(userId) && !seatUserIds.containsKey(0)
                        }
                        result.add(it)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns the live map, so callers' edits change the selection.
     */
    fun getSeatUserIdMap(): HashMap<Int, String> {
        return seatUserIds
    }

    /**
     * Same reset as selectSeat, but it neither marks the user nor builds a list.
     */
    fun cacheSeatUser(info: SeatPosInfo) {
        seatUserIds.clear()
        seatUserIds[info.position] = info.userInfo?.userId ?: ""
    }

    fun applyGiftUpgrade(result: RoomGiftSendResult) {
        val upgradeGiftInfo = result.upgradeGiftInfo ?: return
        // sourceGiftInfo is the gift the sent one upgrades into, looked up before any list is
        // changed.
        val sourceGiftInfo = findGiftById(upgradeGiftInfo.giftId)
        // True when the upgrade produced a different gift from the one that was sent.
        val changedId = upgradeGiftInfo.giftId != result.giftId
        if (changedId) {
            // When backList is non-empty, the sent gift is appended with its new progress, and the
            // upgrade gift is removed from it. The sent gift may come from a store tab, because
            // findGiftById searches the tabs first.
            giftListData.value?.backList?.takeIf {
                it.isNotEmpty()
            }?.let { giftList ->
                val sentGift = findGiftById(result.giftId)
                sentGift?.let {
                    it.upgradeProgressInfo = upgradeGiftInfo.upgradeProgressInfo
                    giftList.add(it)
                }
                sourceGiftInfo?.let { giftList.remove(it) }
            }
        }
        // Copies only the non-null progress and upgrade list onto the upgrade gift.
        if (changedId && sourceGiftInfo != null) {
            if (upgradeGiftInfo.upgradeProgressInfo != null) {
                sourceGiftInfo.upgradeProgressInfo = upgradeGiftInfo.upgradeProgressInfo
            }
            if (upgradeGiftInfo.upgradeList != null) {
                sourceGiftInfo.upgradeList = upgradeGiftInfo.upgradeList
            }
        }
        giftListData.value?.tabList?.forEach {
            it?.giftList?.takeIf { giftList ->
                giftList.isNotEmpty()
            }?.let { giftList ->
                val send = giftList.indexOf(RoomGiftInfo(result.giftId))
                if (send >= 0) {
                    // If the id changed, the sent gift's slot is replaced by the upgrade gift, for
                    // example gift 10's slot in every tab becomes gift 11. Otherwise only its
                    // progress is updated.
                    if (changedId) {
                        sourceGiftInfo?.let {
                            giftList[send] = it
                        }
                    } else {
                        giftList[send].upgradeProgressInfo = upgradeGiftInfo.upgradeProgressInfo
                    }
                }
            }
        }
    }
}

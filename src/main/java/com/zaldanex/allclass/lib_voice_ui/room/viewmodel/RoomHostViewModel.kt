/*
 * Keeps the host-side state of a voice room screen. Each load or update method calls
 * RoomRepository, posts the result into one of the private ObservableValue fields exposed by the
 * getters, and some also write the new values into the cached roomAnchorInfo. Reads that need room
 * setup data go through runWhenSetupReady, which either runs the work at once or first fetches
 * RoomSetupInfo and merges it into roomAnchorInfo. pauseRoom and resumeRoom are meant to be called
 * as a pair: they stop and start local audio, and for the room owner they switch the audio route
 * and send a pause or back status over the room socket. Failures either go to postErrorMessage or
 * are dropped on purpose.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcVoiceSettings
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.IncomeRecordEntity
import com.zaldanex.allclass.lib_voice_ui.beans.RedLimitBean
import com.zaldanex.allclass.lib_voice_ui.beans.RoomIncomeInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSetupInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomThemeInfo
import com.zaldanex.allclass.lib_voice_ui.room.socket.RoomSocketHandler
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Observers read results only through the getters, and each getter returns the same field instance
 * every time.
 */
class RoomHostViewModel(roomFrame: RoomFrame) : AbstractViewModel(roomFrame) {
    private val redPackMessage = ObservableValue<String>()
    private val redPackLimit = ObservableValue<RedLimitBean>()
    private val setupCompleted = ObservableValue<Boolean>()
    private val incomeInfo = ObservableValue<RoomIncomeInfo>()
    private val roomCover = ObservableValue<String>()
    /**
     * Holds only the latest page: each loadIncomeRecords call replaces the previous value, so any
     * merging of pages is left to the observer.
     */
    private val incomeRecords = ObservableValue<PageHead<IncomeRecordEntity>>()
    private val modifyCompleted = ObservableValue<Boolean>()
    private val roomNotice = ObservableValue<String>()
    /**
     * The RoomThemeInfo items in this list are changed in place by refreshThemeList and
     * selectTheme, so every holder of the list sees the new isSelected flags.
     */
    private val themeList = ObservableValue<List<RoomThemeInfo>>()
    private val roomTitle = ObservableValue<String>()
    private val welcomeWords = ObservableValue<String>()
    private val welcomeSaved = ObservableValue<Boolean>()

    /**
     * Both steps are gated separately: a user who is not the owner and has RTC enabled only stops
     * local audio, and nothing is sent on the socket.
     */
    fun pauseRoom() {
        val rtcVoiceClient = RTCVoiceClient.getInstance(AppLifecycleTracker.context)
        if (isRtcEnabled) {
            rtcVoiceClient.stopLocalAudio()
        }

        if (isRoomOwner) {
            // Resuming restores the route from RtcVoiceSettings.audioRoute.
            rtcVoiceClient.audioRoute = 0
            // The status carries the pause action, and resumeRoom sends the matching back action
            // through onAnchorBack.
            RoomSocketHandler.onAnchorLeave(
                "room_status",
                buildRoomStatus(liveId, SocketEvent.enmStateAction.enmActionAnchorPause.acion)
            )
        }

    }

    /**
     * Mirror of pauseRoom: it restarts local audio and, for the owner, restores the saved route
     * and announces the return.
     */
    fun resumeRoom() {
        val rtcVoiceClient = RTCVoiceClient.getInstance(AppLifecycleTracker.context)
        if (isRtcEnabled) {
            rtcVoiceClient.startLocalAudio()
        }
        if (isRoomOwner) {
            rtcVoiceClient.audioRoute = RtcVoiceSettings.audioRoute
            RoomSocketHandler.onAnchorBack(
                "room_status",
                buildRoomStatus(liveId, SocketEvent.enmStateAction.enmActionAnchorBack.acion)
            )
        }
    }

    fun clearOfficialNotice() {
        // Does nothing when roomAnchorInfo is null.
        roomAnchorInfo?.officialNotice = null
    }

    /**
     * A failed request is swallowed by RedPackErrorIgnorer, so redPackLimit keeps its old value
     * and observers get no signal.
     */
    fun loadRedPack() {
        compositeDisposable.add(
            RoomRepository.getRedPackageLimit()
                .subscribe(
                    Consumer<RedLimitBean> { redLimitBean: RedLimitBean? ->
                        getRedLimit().postValue(
                            redLimitBean
                        )
                    },
                    RedPackErrorIgnorer() //ignore
                )
        )
    }

    private class RedPackErrorIgnorer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            //ignore
        }

    }

    fun getRedPackMessage(): ObservableValue<String> {
        return redPackMessage
    }

    fun getRedLimit(): ObservableValue<RedLimitBean> {
        return redPackLimit
    }


    /**
     * Needs no response body: it posts true once runWhenSetupReady calls it back. If the setup
     * fetch fails, the error goes to postErrorMessage and setupCompleted is never posted.
     */
    fun ensureRoomSetup() {
        runWhenSetupReady {
            setupCompleted.postValue(true)
        }
    }

    fun getSetupCompleted(): ObservableValue<Boolean> {
        return setupCompleted
    }

    /**
     * Like loadRedPack, errors are dropped, so incomeInfo is only ever posted with successful
     * results.
     */
    fun loadRoomIncome() {
        compositeDisposable.add(
            RoomRepository.getRoomIncome(liveId)
                .subscribe(
                    Consumer<RoomIncomeInfo> { info -> incomeInfo.postValue(info) },
                    RoomIncomeErrorIgnorer()  //ignore
                )
        )
    }

    fun getIncomeInfo(): ObservableValue<RoomIncomeInfo> {
        return incomeInfo
    }

    fun getRoomCover(): ObservableValue<String> {
        return roomCover
    }

    fun getIncomeRecords(): ObservableValue<PageHead<IncomeRecordEntity>> {
        return incomeRecords
    }

    fun getModifyCompleted(): ObservableValue<Boolean> {
        return modifyCompleted
    }

    fun getRoomNotice(): ObservableValue<String> {
        return roomNotice
    }

    fun refreshThemeList() {
        runWhenSetupReady {
            // A missing room info yields an empty list, so observers still get a posted value
            // rather than nothing.
            val list = roomAnchorInfo?.roomInfo?.themeList ?: emptyList()
            val themeUrl = roomAnchorInfo?.roomInfo?.themeUrl ?: ""
            // Example: with theme urls a and b and a room themeUrl of b, only the second item gets
            // isSelected true. Any items that share the room's url are all marked.
            list.forEach {
                it.isSelected = themeUrl == it.themeUrl
            }
            getThemeList().postValue(list)
        }
    }

    fun getThemeList(): ObservableValue<List<RoomThemeInfo>> {
        return themeList
    }

    fun getRoomTitle(): ObservableValue<String> {
        return roomTitle
    }


    fun getWelcomeSaved(): ObservableValue<Boolean> {
        return welcomeSaved
    }

    /**
     * The page number is passed through unchanged. Unlike the income summary, a failure here is
     * reported through postErrorMessage.
     */
    fun loadIncomeRecords(page: Int) {
        compositeDisposable.add(
            RoomRepository.getCurrentLiveIncomeRecords(liveId, page)
                .subscribe(
                    Consumer<PageHead<IncomeRecordEntity>> { records ->
                        getIncomeRecords().postValue(records)
                    },
                    Consumer<Throwable> { throwable ->
                        postErrorMessage.invoke(throwable)
                    })
        )
    }

    fun loadWelcomeWords() {
        runWhenSetupReady {
            getWelcomeWords().postValue(roomAnchorInfo?.roomInfo?.welcomeWordsStr ?: "")
        }
    }

    /**
     * Example: with themeIds 1, 2 and 3, calling selectTheme(2) leaves only the item with id 2
     * selected. An id that matches no item clears every flag.
     */
    fun selectTheme(themeId:Int){
        themeList.value?.forEach {
            it.isSelected = themeId == it.themeId
        }
        // Re-posts the same list object so observers see the changed flags. When no list was ever
        // posted, this posts null.
        getThemeList().postValue(themeList.value)
    }

    fun getWelcomeWords(): ObservableValue<String> {
        return welcomeWords
    }

    /**
     * The hint returned by the server is passed to stringHandler and is also kept in
     * redPackMessage.
     */
    fun setRedPack(limit: Int) {
        compositeDisposable.add(
            RoomRepository.setRedPackageLimit(limit)
                .subscribe(
                    Consumer { hint ->
                        stringHandler.invoke(hint)
                        getRedPackMessage().postValue(hint)
                    },
                    Consumer<Throwable> { throwable: Throwable -> postErrorMessage.invoke(throwable) })
        )
    }

    /**
     * Returns the id of the first selected item. It gives -1 when the list is null, empty or has
     * nothing selected.
     */
    fun getSelectedThemeId(): Int {
        themeList.value?.forEach{
            if (it.isSelected) {
                return it.themeId
            }
        }
        return -1
    }

    /**
     * doOnSuccess updates the cached welcome words before the subscriber posts true, so a later
     * loadWelcomeWords by the room creator reads the new text. On failure the cache is left
     * unchanged.
     */
    fun updateWelcomeWords(words: String) {
        compositeDisposable.add(
            RoomRepository.setHelloWord(liveId, words)
                .doOnSuccess { roomAnchorInfo?.roomInfo?.welcomeWordsStr = words }
                .subscribe(
                    Consumer<Any?> { getWelcomeSaved().postValue(true) },
                    Consumer<Throwable> { throwable -> postErrorMessage.invoke(throwable) })
        )
    }

    /**
     * The value posted to roomNotice is the repository's response, not the notice argument. The
     * cached roomNotice is updated only on success.
     */
    fun updateRoomNotice(notice: String) {
        compositeDisposable.add(
            RoomRepository.updateRoomNotice(liveId, notice)
                .doOnSuccess { roomAnchorInfo?.roomInfo?.roomNotice = notice }
                .subscribe(
                    Consumer { getRoomNotice().postValue(it) },
                    Consumer<Throwable> { throwable -> postErrorMessage.invoke(throwable) })
        )
    }

    /**
     * Only the response is posted to roomTitle, and roomAnchorInfo is not touched here.
     */
    fun updateRoomTitle(title: String) {
        compositeDisposable.add(
            RoomRepository.updateRoomBg(liveId, title)
                .subscribe(
                    Consumer { getRoomTitle().postValue(it) },
                    Consumer<Throwable> { throwable -> postErrorMessage.invoke(throwable) })
        )
    }

    /**
     * The liveId parameter shadows the inherited property, so the request uses the id the caller
     * passes in.
     */
    fun modifyLive(anchorPfid: String, liveId: String, uuid: String, bgImage: String, title: String) {
        compositeDisposable.add(
            RoomRepository.modifyLiveInfo(anchorPfid, liveId, uuid, bgImage, title)
                .subscribe(
                    Consumer {
                        // The local cache is updated only after the server accepts the change, and
                        // before observers are told it completed.
                        updateLocalLiveInfo(uuid, bgImage, title)
                        getModifyCompleted().postValue(true)
                        stringHandler.invoke(it)
                    }, Consumer<Throwable> { throwable ->
                        getModifyCompleted().postValue(false)
                        postErrorMessage.invoke(throwable)
                    })
        )
    }

    // Runs the function at once when the setup info is already there, otherwise loads it first
    private fun runWhenSetupReady(function: () -> Unit) {
        // The room creator runs the function directly without any fetch. Everyone else first loads
        // RoomSetupInfo, and the function runs only if that request succeeds.
        if (isRoomCreator) {
            function.invoke()
        } else {
            compositeDisposable.add(
                RoomRepository.getRoomSetupInfo(liveId)
                    .doOnSuccess { info: RoomSetupInfo -> applySetupInfo(info) }
                    .subscribe(RunOnSetupReady(function),
                        Consumer<Throwable> { throwable -> postErrorMessage.invoke(throwable) })
            )
        }
    }

    /**
     * Ignores the emitted value and only triggers the deferred function.
     */
    private class RunOnSetupReady(private val function: () -> Unit) : Consumer<Any> {
        override fun accept(t: Any?) {
            function.invoke()
        }

    }

    /**
     * Copies values only into objects that already exist: if roomAnchorInfo, roomInfo or
     * tagHistory is null, that part is skipped. Null fields in info overwrite the cached values
     * with null.
     */
    private fun applySetupInfo(info: RoomSetupInfo) {
        roomAnchorInfo?.apply {
            roomInfo?.apply {
                liveTitle = info.roomInfo?.liveTitle
                liveCover = info.roomInfo?.liveCover
                welcomeWordsStr = info.roomInfo?.welcomeWordsStr
                themeList = info.roomInfo?.themeList
            }
            // tagId and tagList come from the fetched tagHistory and replace the cached pair.
            tagHistory?.apply {
                tagId = info.tagHistory?.tagId
                tagList = info.tagHistory?.tagList
            }
        }

    }

    /**
     * The uuid passed to modifyLive is stored as the tagId of the cached tag history.
     */
    private fun updateLocalLiveInfo(uuid: String, cover: String, title: String) {
        roomAnchorInfo?.roomInfo?.apply {
            liveTitle = title
            liveCover = cover
        }

        roomAnchorInfo?.tagHistory?.apply {
            tagId = uuid
        }
    }

    /**
     * Builds the payload sent with both the pause and the back status. Only the action and live_id
     * vary between calls, while type and s are fixed.
     */
    private fun buildRoomStatus(liveId: String, action: String): JSONObject {
        val json = JSONObject()
        json.put("type", "2")
        json.put("s", "3")
        json.put("a", action)
        json.put("live_id", liveId)
        return json
    }

    /**
     * Used by loadRoomIncome to drop request errors without reporting them.
     */
    private class RoomIncomeErrorIgnorer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            //ignore
        }

    }
}

/*
 * Holds room-level UI state for the voice room on top of AbstractViewModel. It decides once-a-day
 * prompts from values persisted in VoiceSettings and loads the plugin list into an observable. It
 * also turns the shared roomAnchorInfo into join, exit and mini-window events posted on RxBus. The
 * small setters at the end change roomAnchorInfo in place, so the snapshot later posted by
 * showRoomMiniWindow or joinRoomFromRemote carries whatever they last wrote.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import android.os.Bundle
import android.text.TextUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventExitRoom
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventJoinRoom
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomMiniShow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class RoomBasicViewModel(frame: RoomFrame): AbstractViewModel(frame) {

    /**
     * Cached millis of the last time the bubble was shown; 0 means not yet read from storage, so
     * the first shouldShowCatDogBubble call loads the persisted value.
     */
    var catDogBubbleTime = 0L
    private val anchorInfoData = ObservableValue<RoomAnchorInfo>()
    private val pluginListData = ObservableValue<List<PluginEntity>>()


    /**
     * The stored value is a comma-joined list of entries made of today's formatted date followed
     * by liveId; entries without today's date are dropped on the next write. Example with today as
     * D: stored "Dr1,Dr2" leaves two entries for today, so this returns false for any room; stored
     * "Dr1" returns false for r1, but for r2 it saves "Dr1,Dr2" and returns true.
     */
    fun shouldShowNoticePopup(): Boolean {
        val key = "key_notice_popup_info"
        val ctx = AppLifecycleTracker.instance.context
        val noticeInfo = VoiceSettings.getString(ctx, key)
        val sdf = SimpleDateFormat("yyyy/MM/dd")
        val today = sdf.format(Date())
        val infoList = noticeInfo.split(",")
        val temp = arrayListOf<String>()
        for (info in infoList) {
            if (info.contains(today)) {
                temp.add(info)
            }
        }
        // Caps the popup at two rooms per day, whichever rooms they were.
        if (temp.size >= 2) {
            return false
        }
        for (info in temp) {
            if (info == today+liveId) {
                return false
            }
        }

        temp.add(today+liveId)
        VoiceSettings.putValue(ctx, key, TextUtils.join(",", temp))
        return true
    }


    /**
     * Failures are swallowed, so pluginListData keeps its previous value when the request fails;
     * the disposable joins compositeDisposable with the view model's other subscriptions.
     */
    fun loadPluginList() {
        val disposable =
            RoomRepository.getWebPendantList(liveId, anchorUserId).doOnSuccess { }
                .subscribe({
                    pluginListData.postValue(it)
                }, { })
        compositeDisposable.add(disposable)
    }

    fun getAnchorInfoData(): ObservableValue<RoomAnchorInfo> {
        return anchorInfoData
    }

    fun getPluginListData(): ObservableValue<List<PluginEntity>> {
        return pluginListData
    }

    /**
     * 每天显示一次目录气泡
     */
    fun shouldShowCatDogBubble(): Boolean {
        // Reads lazily from a key suffixed with the current user's id, so each user has a separate
        // daily record.
        if (catDogBubbleTime == 0L) {
            catDogBubbleTime = VoiceSettings.getLong(AppLifecycleTracker.instance.context, AuthSession.suffixWithUserId("roomCatDogBubbleTime"), 0L)
        }
        var show = catDogBubbleTime <= 0
        if (!show) {
            val today = Calendar.getInstance()
            val preShow = Calendar.getInstance()
            preShow.timeInMillis = catDogBubbleTime
            // Compares calendar fields in the default time zone, so any stored time on a different
            // calendar day, earlier or later, shows the bubble again.
            show = today.get(Calendar.YEAR) != preShow.get(Calendar.YEAR) || today.get(Calendar.MONTH) != preShow.get(Calendar.MONTH)
                    || today.get(Calendar.DAY_OF_MONTH) != preShow.get(Calendar.DAY_OF_MONTH)
        }
        // Saving the current time makes every later call on the same day return false.
        if (show) {
            catDogBubbleTime = System.currentTimeMillis()
            VoiceSettings.putValue(AppLifecycleTracker.instance.context, AuthSession.suffixWithUserId("roomCatDogBubbleTime"), catDogBubbleTime)
        }
        return show
    }

    /**
     * Returns false and posts nothing while the room is in float-window mode.
     */
    fun tryExitRoom(): Boolean {
        if (!isFloatWindow) {
            RxBus.post(UIEventExitRoom())
            return true
        }
        return false
    }

    /**
     * A creator, or a viewer of a room whose liveState is 1, gets both roomAnchorInfoEvent and
     * UIEventJoinRoom; any other case, including a null roomAnchorInfo, only updates
     * anchorInfoData.
     */
    fun joinRoomFromRemote() {
        if (!isFromRemoteInfo) {
            return
        }
        if (isRoomCreator) {
            roomAnchorInfoEvent.postValue(roomAnchorInfo)
            RxBus.post(UIEventJoinRoom(roomAnchorInfo))
        } else {
            if (roomAnchorInfo?.roomInfo?.liveState == 1) {
                roomAnchorInfoEvent.postValue(roomAnchorInfo)
                RxBus.post(UIEventJoinRoom(roomAnchorInfo))
            } else {
                anchorInfoData.postValue(roomAnchorInfo)
            }
        }
    }

    /**
     * Returns false with no state change when roomAnchorInfo is null; otherwise sets the
     * float-window flag and copies the current RTC and mic flags (1 or 0) and seat and avatar
     * positions into rtcInfo before bundling it.
     */
    fun showRoomMiniWindow(): Boolean {
        val anchorInfo = roomAnchorInfo ?: return false
        setFloatWindow(true)
        anchorInfo.rtcInfo?.myRtcStatus = if (isRtcEnabled) 1 else 0
        anchorInfo.rtcInfo?.myMuteStatus = if (isMicMuted) 1 else 0
        anchorInfo.rtcInfo?.seatPosList = rtcSeatPosListEvent.value
        anchorInfo.rtcInfo?.avatarPosList = rtcAvatarPosListEvent.value
        RxBus.post(UIEventRoomMiniShow(Bundle().apply {
            putSerializable("key_room_anchor_info", anchorInfo)
            putBoolean("key_room_creator", isRoomCreator)
        }))
        return true
    }

    fun updateGuardInfo(userId: String?, totalMember: Long) {
        roomAnchorInfo?.guardInfo?.totalNumber = totalMember
        // isGuardMember is only ever set to 1 here, never cleared.
        if (AuthSession.isCurrentUser(userId)) {
            roomAnchorInfo?.guardInfo?.isGuardMember = 1
        }
    }

    fun setTotalIncome(totalIncome: Long) {
        roomAnchorInfo?.roomInfo?.totalIncome = totalIncome
    }

    fun setDailyTaskCount(count: Int) {
        roomAnchorInfo?.dailyTask?.count = count
    }

    fun setRoomNotice(notice: String?) {
        roomAnchorInfo?.roomInfo?.roomNotice = notice
    }
}

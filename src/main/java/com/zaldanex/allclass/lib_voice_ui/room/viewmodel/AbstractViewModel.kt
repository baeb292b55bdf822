/*
 * A base view model for the voice room screens that keeps no room fields of its own and reads
 * everything from the frame's data store. Role and status checks are computed on each read from
 * the RoomAnchorInfo stored under "key_room_anchor_info", so they follow any change made to that
 * object elsewhere. The setters edit that stored object in place and do nothing while it is
 * absent. Events are ObservableValue instances cached in the store by key; the toast handlers post
 * into one of them. Subscriptions added through composite are released when onCleared or clear
 * runs.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelX
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractViewModel(roomFrame: RoomFrame) : ViewModelX(roomFrame) {

    /**
     * These keys name entries in the data store; all but floatWindowKey hold events, while
     * floatWindowKey holds a plain Boolean flag.
     */
    companion object {
        const val toastMessageEventKey = "event_toast_message"
        const val roomAnchorInfoEventKey = "event_room_anchor_info"
        const val rtcSeatPosListEventKey = "event_rtc_seat_poslist"
        const val rtcAvatarPosListEventKey = "event_rtc_avatar_poslist"
        const val roomHostChangedEventKey = "event_room_host_changed"
        const val voiceWaveListEventKey = "event_voice_wave_list"
        const val floatWindowKey = "vm_key_float_window"
    }

    open val compositeDisposable = CompositeDisposable()

    val errorHandler: (Throwable) -> Unit = { error: Throwable ->
        toastMessageEvent.postValue(ErrorHelper.getErrorMessage(error))
    }

    val stringHandler: (String?) -> Unit = { message: String? ->
        toastMessageEvent.postValue(message)
    }

    /**
     * The toast event is typed Any, so it carries either this Int or a String from the handlers
     * above, and its observers must handle both.
     */
    val intHandler: (Int) -> Unit = { msgId: Int ->
        toastMessageEvent.postValue(msgId)
    }

    /**
     * The handlers above under the names the view models subscribe with: a failure shows its
     * mapped message, a success the message the server returned.
     */
    val postErrorMessage: (Throwable) -> Unit get() = errorHandler
    /**
     * Both of these return the same handler as stringHandler, so success and plain messages reach
     * the toast event identically.
     */
    val postSuccessMessage: (String?) -> Unit get() = stringHandler
    val postMessage: (String?) -> Unit get() = stringHandler

    /**
     * A user who did not create the room still counts as owner while they are the current host.
     */
    val isRoomOwner: Boolean
        get() = isRoomCreator || hasValidHost()
    /**
     * With no anchor or RTC info this reads 0, so isMicMuted is false.
     */
    val micMuteStatus: Int
        get() = roomAnchorInfo?.rtcInfo?.myMuteStatus ?: 0
    // 1 while in RTC, 2 otherwise
    val rtcStatus: Int
        get() {
            // A missing rtcInfo compares unequal to 1 and falls to MODE_TWO, the same as being
            // disconnected.
            val isRtcConnected = roomAnchorInfo?.rtcInfo?.myRtcStatus == 1
            return if (isRtcConnected) RtcModeSelector.MODE_ONE else RtcModeSelector.MODE_TWO
        }
    val isRtcEnabled: Boolean
        get() = RtcModeSelector.isModeOne(rtcStatus)
    val sayTitle: java.util.ArrayList<RichTextUIItem>?
        get() = roomAnchorInfo?.userInfo?.sayTitle
    val isRtcConnecting: Boolean
        get() = RtcModeSelector.isModeTwo(rtcStatus)
    val isMicMuted: Boolean
        get() = micMuteStatus == 1
    /**
     * These string getters return "" when any link in the chain is null, so callers compare
     * against "" rather than null.
     */
    val anchorUserId: String
        get() {
            val anchorInfo = roomAnchorInfo?.anchorInfo
            return anchorInfo?.userId ?: ""
        }
    val curHostUid: String
        get() {
            val uid = roomAnchorInfo?.rtcInfo?.curHostUid
            return uid ?: ""
        }
    val liveId: String
        get() {
            val liveId = roomAnchorInfo?.roomInfo?.liveId
            return liveId ?: ""
        }
    val liveKey: String
        get() {
            val liveKey = roomAnchorInfo?.roomInfo?.liveKey
            return liveKey ?: ""
        }
    val roomId: String
        get() {
            val roomId = roomAnchorInfo?.rtcConf?.roomId
            return roomId ?: ""
        }
    val isFloatWindow: Boolean
        get() = dataStore().get(floatWindowKey) as? Boolean ?: false
    /**
     * Creators count as coming from remote info whatever the stored flag says.
     */
    val isFromRemoteInfo: Boolean
        get() = isRoomCreator || (dataStore().get("key_from_remote_info") as? Boolean) == true
    val isFromFloatWindow: Boolean
        get() = dataStore().get("key_from_float_window") as? Boolean ?: false
    val isRoomCreator: Boolean
        get() = dataStore().get("key_room_creator") as? Boolean ?: false

    /**
     * Yields null both when nothing is stored and when the entry is not a RoomAnchorInfo.
     */
    val roomAnchorInfo: RoomAnchorInfo?
        get() = dataStore().get("key_room_anchor_info") as? RoomAnchorInfo

    val toastMessageEvent: ObservableValue<Any>
        get() = obtainEvent(toastMessageEventKey)

    val roomAnchorInfoEvent: ObservableValue<RoomAnchorInfo>
        get() = obtainEvent(roomAnchorInfoEventKey)

    val rtcSeatPosListEvent: ObservableValue<MutableList<SeatPosInfo>>
        get() = obtainEvent(rtcSeatPosListEventKey)

    val rtcAvatarPosListEvent: ObservableValue<MutableList<AvatarPosInfo>>
        get() = obtainEvent(rtcAvatarPosListEventKey)

    val roomHostChangedEvent: ObservableValue<Boolean>
        get() = obtainEvent(roomHostChangedEventKey)

    val voiceWaveListEvent: ObservableValue<MutableList<String>>
        get() = obtainEvent(voiceWaveListEventKey)

    /**
     * CompositeDisposable.clear disposes the current subscriptions but leaves the container
     * usable, so composite can still add to it afterwards.
     */
    override fun onCleared() {
        compositeDisposable.clear()
    }

    fun isTemplateFourRoom(): Boolean {
        return roomAnchorInfo?.roomInfo?.templateType == 4
    }

    fun isGuildAnchor(): Boolean {
        val relationInfo = roomAnchorInfo?.relationInfo
        return relationInfo != null && relationInfo.isGuildAnchor == 1
    }

    fun isGuardOrRoomOwner(): Boolean {
        val guardInfo = roomAnchorInfo?.guardInfo
        return (guardInfo != null && guardInfo.isGuardMember == 1) || isRoomOwner
    }

    fun isTemplateEightRoom(): Boolean {
        return roomAnchorInfo?.roomInfo?.templateType == 8
    }

    /**
     * For example, a guild anchor can manage a template 8 room without being owner, but in a
     * template 4 room needs one of the other conditions.
     */
    fun canManageRoom(): Boolean {
        return isCurrentAnchor() || isRoomOwner || (isGuildAnchor() && isTemplateEightRoom()) || roomAnchorInfo?.relationInfo?.isRoomAdmin == 1
    }

    fun isFollowed(): Boolean {
        return roomAnchorInfo?.relationInfo?.followStatus == 1
    }

    fun isCurrentAnchor(): Boolean {
        return anchorUserId == AuthSession.userId
    }

    fun isAnchorUserId(anchorUserId: String?): Boolean {
        return this.anchorUserId == anchorUserId
    }

    /**
     * The emptiness check stops an empty host uid from being treated as the current user.
     */
    fun hasValidHost(): Boolean {
        return curHostUid.isNotEmpty() && AuthSession.isCurrentUser(curHostUid)
    }

    /**
     * A null or empty uid never matches, because an empty curHostUid returns false first.
     */
    fun isCurHostUid(uid: String?): Boolean {
        return curHostUid.isNotEmpty() && curHostUid == uid
    }

    fun setFloatWindow(floatWindow: Boolean) {
        dataStore().put(floatWindowKey, floatWindow)
    }

    fun setSayTitle(sayTitle: java.util.ArrayList<RichTextUIItem>?) {
        roomAnchorInfo?.userInfo?.sayTitle = sayTitle
    }

    fun setCurHostUid(curHostUid: String) {
        roomAnchorInfo?.rtcInfo?.curHostUid = curHostUid
    }

    fun setMyMuteStatus(myMuteStatus: Int) {
        roomAnchorInfo?.rtcInfo?.myMuteStatus = myMuteStatus
    }

    /**
     * Any status other than 1 is stored as 0, which rtcStatus then reads as MODE_TWO.
     */
    fun setRtcStatus(status: Int) {
        roomAnchorInfo?.rtcInfo?.myRtcStatus =
            if (status == 1) 1 else 0
    }

    /**
     * In template 4 rooms the anchor is special; in template 8 rooms the current host is. Other
     * templates return false for every uid.
     */
    fun isSpecialRoomMember(uid: String?): Boolean {
        val isSpecialMember =
            (isTemplateFourRoom() && isAnchorUserId(uid)) || (isTemplateEightRoom() && isCurHostUid(uid))
        return isSpecialMember
    }

    /**
     * Lets callers release subscriptions directly, through the same path as onCleared.
     */
    open fun clear() {
        onCleared()
    }

    fun composite(dis: Disposable) {
        compositeDisposable.add(dis)
    }

    // Returns the event stored under the key, creating and storing it on first use
    open fun <T> obtainEvent(eventKey: String): ObservableValue<T> {
        // The generic type is not checked at runtime, so each key must always be read with the
        // same T. An entry that is not an ObservableValue is overwritten with a new event.
        var value: ObservableValue<T>? = dataStore().get(eventKey) as? ObservableValue<T>
        if (value == null) {
            value = ObservableValue()
            dataStore().put(eventKey, value)
        }
        return value
    }
}

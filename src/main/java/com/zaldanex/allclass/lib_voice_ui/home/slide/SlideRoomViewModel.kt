/*
 * Plays a home-page voice room preview for one block. enterRoom packs the block's user and room
 * ids into a RoomFrame, subscribes to app foreground and background events, and joins RTC through
 * the shared RTCVoiceClient. An integer roomState drives audio: 1 plays remote audio and BGM, 0
 * mutes and pauses them, and -1 means no room. HomeVoiceManager.isVoiceOpen keeps the preview at 0
 * during joins, syncs and foreground restores. onUsersChanged turns visibleState true.
 * SlideVoiceManager calls leaveRoom before each enterRoom, so roomState is back at -1 when a new
 * room starts.
 */
package com.zaldanex.allclass.lib_voice_ui.home.slide

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.event.UIAppBackgroundEvent
import com.zaldanex.allclass.lib_common.beans.event.UIAppForegroundEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcVoiceSettings
import com.zaldanex.allclass.lib_voice_ui.beans.AnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomInfo
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceManager
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.AbstractViewModel

class SlideRoomViewModel(frame: RoomFrame) : AbstractViewModel(frame), RTCVoiceClient.RoomListener {
    /**
     * A single client from getInstance; the mute, BGM and listener settings made here apply to it.
     */
    private val rtcClient: RTCVoiceClient =
        RTCVoiceClient.getInstance(AppLifecycleTracker.instance.context)
    /**
     * Only ever posted true, from onUsersChanged; nothing in this class sets it back to false.
     */
    private val visibleState = MutableLiveData<Boolean>()

    /**
     * Starting at -1 means the first setRoomState(0) or setRoomState(1) is never skipped as a
     * repeat.
     */
    private var roomState = -1


    /**
     * App went to the background: switches to state 0, which mutes remote audio and pauses BGM.
     */
    private fun moveToHome() {
        setRoomState(0)
    }

    /**
     * App came to the foreground: switches to state 1 only when isVoiceOpen is false, otherwise
     * the current state stays.
     */
    private fun restoreFromHome() {
        if (!HomeVoiceManager.isVoiceOpen()) {
            setRoomState(1)
        }
    }


    /**
     * Copies the anchor's rtcConf into RtcVoiceSettings and joins the room; with no roomAnchorInfo
     * or rtcConf, nothing after the next line runs, so there is no join and no syncState.
     */
    private fun startRtc() {
        RtcVoiceSettings.connected = isRoomOwner
        roomAnchorInfo?.rtcConf?.let {
            RtcVoiceSettings.appId = it.appId
            RtcVoiceSettings.bizId = it.bizId
            RtcVoiceSettings.userId = AuthSession.userId
            // A null userSig or streamId is stored as an empty string.
            RtcVoiceSettings.userSig = it.userSig ?: ""
            RtcVoiceSettings.streamId = it.streamId ?: ""
            setRtcStatus(2)
            // Mute and BGM flags are set before the join, so the room starts quiet whenever
            // isVoiceOpen is true.
            rtcClient.isMicMuted = isMicMuted
            rtcClient.setRemoteMuted(HomeVoiceManager.isVoiceOpen())
            rtcClient.setBgmPaused(HomeVoiceManager.isVoiceOpen())
            rtcClient.setRoomListener(this)
            rtcClient.setVolumeType(RTCVoiceClient.VolumeType.Media)
            rtcClient.joinRoomWithRole(roomId, rtcStatus)
            // After leaveRoom, roomState is -1, so this call always applies 0 or 1 to the client.
            syncState()
        }
    }

    /**
     * Hooks foreground events to restoreFromHome and background events to moveToHome, adding both
     * subscriptions to compositeDisposable.
     */
    private fun registerAppLifecycle() {
        onCleared()
        val disposable = RxBus.subscribe(UIAppForegroundEvent::class) {
            restoreFromHome()
        }
        compositeDisposable.add(disposable)

        val disposableBK = RxBus.subscribe(UIAppBackgroundEvent::class) {
            moveToHome()
        }
        compositeDisposable.add(disposableBK)
    }

    /**
     * roomState drops to -1 even with an empty frame stack; leaving RTC, resetting settings and
     * clear() only happen while a frame is present.
     */
    fun leaveRoom() {
        roomState = -1
        if (hasRooms()) {
            rtcClient.leaveRoom()
            rtcClient.setRoomListener(null)
            RtcVoiceSettings.reset()
            clear()
        }
    }

    fun getRoomState() = roomState
    /**
     * Returns the MutableLiveData itself, so callers can post to it as well as observe it.
     */
    fun getVisibleState(): MutableLiveData<Boolean> {
        return visibleState
    }

    /**
     * True from the push in enterRoom until clear() empties the stack.
     */
    fun hasRooms() = getFrameStack().isNotEmpty()

    /**
     * State 1 (audible) only while the preview is switched on and youth mode is off.
     */
    fun syncState() {
        // Goes through setRoomState, so the RTC client is only touched when the value actually
        // changes.
        setRoomState(if (HomeVoiceManager.isVoiceOpen()) 0 else 1)
    }

    /**
     * Missing user or room fields become empty strings, and a null room leaves rtcConf null. The
     * old frame stack is cleared before the new frame is pushed and startRtc runs.
     */
    fun enterRoom(data: MixBlockData) {
        getFrameStack().clear()
        val args = Bundle()
        registerAppLifecycle()
        val anchorInfo = RoomAnchorInfo()
        anchorInfo.anchorInfo = AnchorInfo().also {
            it.userId = data.user?.userId ?: ""
        }
        anchorInfo.roomInfo = RoomInfo().also {
            it.liveId = data.room?.liveId ?: ""
            it.liveKey = data.room?.liveKey ?: ""
        }
        anchorInfo.rtcConf = data.room?.rtcConf
        args.putSerializable("key_room_anchor_info", anchorInfo)
        // hasRooms turns true here, before startRtc joins.
        getFrameStack().push(RoomFrame.create(args))
        startRtc()
    }

    /**
     * State 1 makes the room audible (remote audio on, BGM resumed), any other state mutes it and
     * pauses BGM; repeating the current state changes nothing.
     */
    fun setRoomState(state: Int) {
        if (roomState == state) return
        roomState = state
        rtcClient.setRemoteMuted(state != 1)
        rtcClient.setBgmPaused(roomState != 1)
    }

    /**
     * Stores the state without touching remote audio or BGM.
     */
    fun setRoomStateRaw(state: Int) {
        // setRoomState skips equal values, so storing 1 here makes a later setRoomState(1) leave
        // the audio untouched.
        roomState = state
    }

    /**
     * A null or empty id never matches, so SlideVoiceManager's "" for a block without room data
     * always gives false.
     */
    fun isCurrentLive(liveId: String?): Boolean {
        return if (liveId.isNullOrEmpty()) false else liveId == roomAnchorInfo?.roomInfo?.liveId
    }

    /**
     * Reached from leaveRoom: base state is cleared first, then the frame stack, then onCleared
     * runs.
     */
    override fun clear() {
        super.clear()
        getFrameStack().clear()
        onCleared()
    }


    //语音房内的用户数据变化，作为语音房的显示与隐藏的判定依据
    override fun onUsersChanged(userIds: List<String>) {
        // An empty user list is ignored, so visibleState never becomes false here.
        if (userIds.isEmpty()) return
        visibleState.postValue(true)
    }

    override fun onRoleSwitched(role: Int, succeeded: Boolean) {

    }

    override fun onConnectionChanged(state: Boolean) {
    }

    override fun onRtcError(code: Int, msg: String?) {

    }

}

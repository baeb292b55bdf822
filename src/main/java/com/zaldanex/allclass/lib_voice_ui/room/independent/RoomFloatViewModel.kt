/*
 * Keeps a joined voice room running. restoreRoom loads room data from a Bundle and then subscribes
 * to RxBus events, collecting the subscriptions in compositeDisposable. Socket events change the
 * RTC client's role or mute state, or write into roomAnchorInfo. App background and foreground
 * events stop or start local audio, and for the room owner they report the anchor pausing or
 * coming back over RoomSocketHandler. exitRoom tears down the RTC session unless it is given the
 * liveId already held, and clear resets the local state.
 */
package com.zaldanex.allclass.lib_voice_ui.room.independent

import android.os.Bundle
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.event.UIAppBackgroundEvent
import com.zaldanex.allclass.lib_common.beans.event.UIAppForegroundEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcVoiceSettings
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventOfficialNotice
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomClose
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomPresentGift
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventAcceptRTCApply
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionKick
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionMute
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCActionUnMute
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.rtc.IMEventRTCAnchorList
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventExitRoom
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomMiniHide
import com.zaldanex.allclass.lib_voice_ui.room.socket.RoomSocketHandler
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.AbstractViewModel
import org.json.JSONObject

class RoomFloatViewModel(frame: RoomFrame) : AbstractViewModel(frame) {

    /**
     * Changed only by setMicMuted and reset by clear. The mute and unmute socket events set
     * rtcClient.isMicMuted instead, so isMicMuted2 does not follow them.
     */
    private var micMuted: Boolean = false
    private val rtcClient =
        RTCVoiceClient
            .getInstance(AppLifecycleTracker.instance.context)

    /**
     * 切到后台
     */
    private fun onPauseRoom() {
        if (isRtcEnabled) {
            rtcClient.stopLocalAudio()
        }
        if (isRoomOwner) {
            // While the app is in the background the owner's audio route is held at 0, and
            // onResumeRoom writes the stored route back.
            rtcClient.audioRoute = 0
            //切出房间发送暂停状态
            RoomSocketHandler.instance.onAnchorLeave(
                "room_status",
                buildStatusJson(
                    liveId,
                    SocketEvent.enmStateAction.enmActionAnchorPause.getAcion()
                )
            )
        }
    }

    /**
     * 切到前台
     */
    private fun onResumeRoom() {
        if (isRtcEnabled) {
            rtcClient.startLocalAudio()
        }
        // Mirrors onPauseRoom: restores the route kept in RtcVoiceSettings and reports the anchor as
        // back.
        if (isRoomOwner) {
            rtcClient.audioRoute = RtcVoiceSettings.audioRoute
            //切回房间发送恢复状态
            RoomSocketHandler.instance.onAnchorBack(
                "room_status",
                buildStatusJson(
                    liveId,
                    SocketEvent.enmStateAction.enmActionAnchorBack.getAcion()
                )
            )
        }
    }

    private fun clearRoomRecord() {
        RoomRepository.instance
            .endRecord(liveId)
            .subscribe({}, {})
    }

    private fun registerEventListeners() {
        // onCleared runs each time, before any subscription is added.
        onCleared()

        compositeDisposable.add(
            RxBus.subscribe(IMEventAcceptRTCApply::class) { imEvent: IMEventAcceptRTCApply ->
                if (imEvent.source == 1 && !isRoomOwner) {
                    rtcClient.setClientRole(RtcModeSelector.MODE_ONE)
                }
            })

        // A kick switches to MODE_TWO for every receiver, the owner included.
        compositeDisposable.add(
            RxBus.subscribe(IMEventRTCActionKick::class) { imEvent: IMEventRTCActionKick ->
                rtcClient.setClientRole(RtcModeSelector.MODE_TWO)
            })

        compositeDisposable.add(
            RxBus.subscribe(IMEventRTCActionMute::class) { imEvent: IMEventRTCActionMute ->
                rtcClient.isMicMuted = true
            })

        compositeDisposable.add(
            RxBus.subscribe(IMEventRTCActionUnMute::class) { imEvent: IMEventRTCActionUnMute ->
                rtcClient.isMicMuted = false
            })

        compositeDisposable.add(
            RxBus.subscribe(IMEventRTCAnchorList::class) { imEvent: IMEventRTCAnchorList ->
                roomAnchorInfo?.rtcInfo?.seatPosList = imEvent.list
            })

        compositeDisposable.add(
            RxBus.subscribe(IMEventOfficialNotice::class) { imEvent: IMEventOfficialNotice ->
                roomAnchorInfo?.officialNotice = imEvent
            })


        compositeDisposable.add(
            RxBus.subscribe(IMEventRoomPresentGift::class) { imEvent: IMEventRoomPresentGift ->
                val totalIncome: Long = imEvent.opInfo?.totalIncome ?: 0L
                // A gift event without opInfo or totalIncome writes 0, which replaces the total
                // stored before.
                roomAnchorInfo?.roomInfo?.totalIncome = totalIncome
            })


        // Closing the room here only posts UIEventRoomMiniHide with null; no RTC or socket
        // teardown happens in this handler.
        compositeDisposable.add(RxBus.subscribe(IMEventRoomClose::class) {
            //收到房间关闭
            RxBus.post(UIEventRoomMiniHide(null))
        })


        //应用回到前台
        compositeDisposable.add(RxBus.subscribe(UIAppForegroundEvent::class) {
            onResumeRoom()
        })


        //应用切到后台
        compositeDisposable.add(RxBus.subscribe(UIAppBackgroundEvent::class) {
            onPauseRoom()
        })
    }

    fun hasRoom(): Boolean {
        return !getRoomData().isEmpty()
    }

    fun isMicMuted2(): Boolean {
        return micMuted
    }

    override fun clear() {
        super.clear()
        micMuted = false
        // micMuted and the room data are reset only after super.clear has run.
        getRoomData().clear()
    }

    /**
     * With no room held, nothing happens. exitRoom() or exitRoom("other") leaves fully: the
     * creator's record is ended, the RTC room is left, gift items are cleared, settings are reset
     * and UIEventExitRoom is posted, and then clear runs. Passing the liveId already held skips
     * that teardown and only clears.
     */
    fun exitRoom(liveId: String? = null) {
        if (hasRoom()) {
            if (!isCurrentRoom(liveId)) {
                if (isRoomCreator) {
                    clearRoomRecord()
                }
                rtcClient.leaveRoom()
                RoomSocketHandler.instance.clearGiftItem()
                RtcVoiceSettings.reset()
                RxBus.post(UIEventExitRoom())
            }
            clear()
        }
    }


    fun isCurrentRoom(liveId: String?): Boolean {
        // A null or empty id never matches, so exitRoom treats it as a different room and tears
        // the session down.
        return if (liveId.isNullOrEmpty()) {
            false
        } else liveId == roomAnchorInfo?.roomInfo?.liveId
    }

    fun restoreRoom(extra: Bundle) {
        // Clearing first keeps an earlier room's fields out of the restored frame; the listeners
        // are registered only after the data is in place.
        getRoomData().clear()
        getRoomData().restore(RoomFrame.fromBundle(extra))
        //注册事件
        registerEventListeners()
    }

    fun setMicMuted(mute: Boolean) {
        // setRemoteMuted and setBgmPaused both receive the same flag that is stored in micMuted.
        micMuted = mute
        rtcClient.setRemoteMuted(mute)
        rtcClient.setBgmPaused(mute)
    }

    private fun buildStatusJson(liveId: String?, action: String): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("type", "2")
        jsonObject.put("s", "3")
        jsonObject.put("a", action)
        // When liveId is null, org.json's put removes the key, so the message carries no live_id.
        jsonObject.put("live_id", liveId)
        return jsonObject
    }

}

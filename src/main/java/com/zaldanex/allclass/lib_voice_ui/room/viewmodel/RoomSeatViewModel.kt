/*
 * Turns seat positions into the ordered seat list the voice room shows, and sends seat management
 * requests. updateSeatList sorts positions into host (99), boss (100) and guests (1..8), adds
 * disabled placeholders for the room owner, then publishes the list through rtcSeatPosListEvent
 * and the anchor's rtcInfo. isUserOnSeat reads that last published list back. Requests run as Rx
 * Singles held in compositeDisposable, and their results go to manageResult or the shared message
 * callbacks.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.ManageResult
import com.zaldanex.allclass.lib_voice_ui.beans.SeatPosInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SeatPositionCalculator
import io.reactivex.Single
import io.reactivex.functions.Consumer

class RoomSeatViewModel(roomFrame: RoomFrame) : AbstractViewModel(roomFrame) {

    /**
     * Receives one ManageResult per successful manageSeat call, carrying the action that was
     * requested.
     */
    val manageResult = ObservableValue<ManageResult>()

    /**
     * Ignores the response value and keeps only the requested action.
     */
    private class ManageResultMapper<T>(private val action: Int) :
        io.reactivex.functions.Function<T, ManageResult> {
        override fun apply(value: T): ManageResult = ManageResult(this.action)
    }

    private class ManageSeatMapper<T : Any>(private val action: Int) :
        io.reactivex.functions.Function<T, ManageResult> {
        override fun apply(value: T): ManageResult = ManageResult(this.action)
    }

    fun clearChatMessages() {
        // Clears the charm value of the current live room; success and error go to postMessage and
        // postErrorMessage.
        compositeDisposable.add(
            RoomRepository.clearCharmValue(liveId).subscribe(
                postMessage?.let { Consumer(it) }, postErrorMessage?.let { Consumer(it) }
            )
        )
    }

    fun updateSeatList(positions: List<SeatPosInfo>) {
        var hostSeat: SeatPosInfo? = null
        var bossSeat: SeatPosInfo? = null
        val guestSeats = mutableListOf<SeatPosInfo>()

        // Positions rejected by SeatPositionCalculator, or outside 99, 100 and 1..8, are dropped;
        // if a slot repeats, the last host or boss entry wins.
        positions.forEach {
            if (SeatPositionCalculator.containsSeat(it.position)) {
                if (it.position == 99) {
                    hostSeat = it
                } else if (isSpecialPosition(it.position)) {
                    bossSeat = it
                } else if (isValidSeatPosition(it.position)) {
                    guestSeats.add(it)
                }
            }
        }

        //通知房主更换
        var newHostUid = hostSeat?.userInfo?.userId ?: ""
        // With no host seat the uid becomes empty, so a room losing its host also fires the change
        // event.
        if (newHostUid != curHostUid) {
            setCurHostUid(newHostUid)
            roomHostChangedEvent.postValue(true)
        }

        // Example: an owner with guests at 1 and 2 gets host, a disabled boss at 100, guests 1 and
        // 2, then a disabled seat at -1.
        if (isRoomOwner) {
            if (bossSeat == null) {
                bossSeat = SeatPosInfo()
                bossSeat?.position = 100
                bossSeat?.enable = false
            }
            if (guestSeats.size < 8) {
                SeatPosInfo().apply {
                    position = -1
                    enable = false
                    guestSeats.add(this)
                }
            }
        }


        // Order is fixed: host, boss, then guests in input order.
        val seatList = mutableListOf<SeatPosInfo>()
        hostSeat?.also { seatList.add(it) }
        bossSeat?.also { seatList.add(it) }
        seatList.addAll(guestSeats)

        roomAnchorInfo?.rtcInfo?.apply {
            this.seatPosList = seatList
        }
        rtcSeatPosListEvent.postValue(seatList)

        // True for every owner, because of the boss placeholder.
        SeatPositionCalculator.setSpecialSeatRect(bossSeat != null)
    }

    fun isUserOnSeat(userId: String = AuthSession.userId): Boolean {
        // Returns false until a list has been posted.
        var seatList = rtcSeatPosListEvent.value
        (seatList ?: emptyList()).forEach {
            if (it.userInfo?.userId == userId) {
                return true
            }
        }
        return false
    }

    fun manageSeat(action: Int, position: Int = 0) {
        // Position 100 uses the boss-seat call; any other position, including the default 0, uses
        // manageRtc with 4 for action 1 and 5 otherwise.
        val single: Single<ManageResult> = if (isSpecialPosition(position)) {
            RoomRepository.manageBossSeat(liveId, action)
                .map(ManageSeatMapper(action))
        } else {
            RoomRepository.manageRtc(
                liveId, "",
                if (action == 1) 4 else 5,
                position
            ).map(ManageResultMapper(action))
        }

        compositeDisposable.add(
            single.subscribe(
                Consumer { this.manageResult.postValue(it) },
                postErrorMessage?.let { Consumer(it) }
            )
        )
    }

    /**
     * Only a room manager may take the host seat.
     */
    fun canBeHost(): Boolean = canManageRoom()

    /**
     * The current user sits on the host seat.
     */
    fun isHost(): Boolean = hasValidHost()

    /**
     * Rooms with the seat layout: host 99, boss 100 and guests 1..8.
     */
    fun isRtcRoom(): Boolean = isTemplateEightRoom()

    /**
     * A user already on the mic takes no other seat.
     */
    fun isRtcLocked(): Boolean = isRtcEnabled

    fun isSpecialPosition(position: Int): Boolean {
        return position == 100;
    }

    fun isValidSeatPosition(position: Int): Boolean {
        return position in 1..8;
    }
}

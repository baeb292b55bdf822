/*
 * Singleton that holds one lazily created SlideRoomViewModel and the block currently previewed,
 * and routes home-page actions to it. currentBlock being non-null is what counts as an active
 * preview. The mute, restore, refresh and switch calls do nothing while
 * RoomFloatController.isRoomActive is true. switchRoom either unmutes the room already joined or
 * leaves it and enters the new block's room.
 */
package com.zaldanex.allclass.lib_voice_ui.home.slide

import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.home.HomeVoiceManager
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.room.independent.RoomFloatController

object SlideVoiceManager {
    /**
     * Exposes the object as a field for Java callers.
     */
    @JvmField
    val instance = this

    private var currentBlock: MixBlockData? = null
    /**
     * Built on first access with an empty RoomFrame and reused for every later preview.
     */
    val slideVoiceViewModel: SlideRoomViewModel by lazy {
        SlideRoomViewModel(RoomFrame.create())
    }

    fun leaveRoom() {
        slideVoiceViewModel.leaveRoom()
        currentBlock = null
    }

    fun getCurrentBlock() = currentBlock

    fun setCurrentBlock(block: MixBlockData?) {
        currentBlock = block
    }

    /**
     * Always returns true, whether or not a preview was left.
     */
    fun releaseIfActive(): Boolean {
        if (isActive()) leaveRoom()
        return true
    }

    /**
     * False while a RoomFloatController room is active, even if a block is stored.
     */
    fun isActive(): Boolean {
        if (RoomFloatController.isRoomActive()) return false
        return currentBlock != null
    }

    fun moveToHomeIfActive() {
        if (RoomFloatController.isRoomActive()) return
        if (currentBlock != null) {
            slideVoiceViewModel.setRoomState(0)
        }
    }

    /**
     * The home page left the screen: the preview goes quiet like on pause.
     */
    fun onHomePageStop() = moveToHomeIfActive()

    /**
     * Unmutes only when no RoomFloatController room is active, isVoiceOpen is false and a block is
     * stored.
     */
    fun restoreIfActive() {
        if (RoomFloatController.isRoomActive()) return
        if (HomeVoiceManager.isVoiceOpen()) return
        if (currentBlock != null) {
            slideVoiceViewModel.setRoomState(1)
        }
    }

    /**
     * Unlike the other calls it needs no stored block: syncState runs even after leaveRoom.
     */
    fun refreshState() {
        if (RoomFloatController.isRoomActive()) return
        slideVoiceViewModel.syncState()
    }

    /**
     * null leaves the preview. A block matching the current liveId only gets state 1, unless
     * isVoiceOpen is true. Any other block leaves the old room and enters its own, so switching A
     * to A keeps the connection and A to B rejoins.
     */
    fun switchRoom(data: MixBlockData?) {
        if (RoomFloatController.isRoomActive()) return
        if (data == null) {
            leaveRoom()
        }
        if (data != null) {
            if (slideVoiceViewModel.isCurrentLive(data.room?.liveId ?: "")) {
                if (!HomeVoiceManager.isVoiceOpen()) {
                    slideVoiceViewModel.setRoomState(1)
                }
            } else {
                leaveRoom()
                // Set after leaveRoom has nulled it, so isActive is true while the new room is
                // entered.
                currentBlock = data
                slideVoiceViewModel.enterRoom(data)
            }
        }
    }

    /**
     * Does not check RoomFloatController; a null block or liveId gives false.
     */
    fun isRoomLive(data: MixBlockData?) = if (data == null) false else slideVoiceViewModel.isCurrentLive(
        data.room?.liveId ?: ""
    )
}

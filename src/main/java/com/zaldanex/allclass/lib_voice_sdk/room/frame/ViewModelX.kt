package com.zaldanex.allclass.lib_voice_sdk.room.frame

import androidx.lifecycle.ViewModel
import java.util.ArrayDeque

/**
 * jetPack中ViewModel的扩展
 */
abstract class ViewModelX(val bundle: RoomFrame) : ViewModel() {

    /**
     * Frames pushed over the constructor's frame; the newest one is the data store while any is
     * pushed.
     */
    private val frameStack = ArrayDeque<RoomFrame>()

    fun getFrameStack(): ArrayDeque<RoomFrame> = frameStack

    /**
     * 房间数据（构造时传入的 RoomFrame）
     */
    fun getRoomData(): RoomFrame = bundle

    /**
     * 读写房间数据：栈顶的 RoomFrame，栈为空时为 getRoomData()
     */
    fun dataStore(): RoomFrame = frameStack.peek() ?: bundle
}

package com.zaldanex.allclass.lib_voice_sdk.room.frame

import android.os.Bundle
import com.zaldanex.allclass.lib_voice_sdk.room.frame.impl.BundleWrapper

/**
 * 键值数据容器
 */
interface RoomFrame {
    fun clear()
    fun isEmpty(): Boolean
    fun getData(data: RoomFrame)
    fun put2(key: String, value: Any?)
    operator fun get(key: String): Any?
    fun forEach(action: (key: String) -> Unit)

    companion object {
        // savedInstanceState goes to BundleWrapper as given, including null.
        fun create(savedInstanceState: Bundle? = null): RoomFrame {
            return BundleWrapper(savedInstanceState)
        }
    }
}

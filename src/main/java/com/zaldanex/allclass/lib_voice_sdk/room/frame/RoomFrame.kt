package com.zaldanex.allclass.lib_voice_sdk.room.frame

import android.os.Bundle
import com.zaldanex.allclass.lib_voice_sdk.room.frame.impl.BundleWrapper

/**
 * 键值数据容器
 */
interface RoomFrame {
    fun clear()
    fun isEmpty(): Boolean
    fun restore(data: RoomFrame)
    fun put(key: String, value: Any?)
    operator fun get(key: String): Any?
    fun forEach(action: (key: String) -> Unit)

    companion object {
        /**
         * The one frame of the process, for holders that outlive a room screen (the room float).
         */
        private val shared: RoomFrame by lazy { BundleWrapper(null) }

        // savedInstanceState goes to BundleWrapper as given, including null.
        fun create(savedInstanceState: Bundle? = null): RoomFrame {
            return BundleWrapper(savedInstanceState)
        }

        fun fromBundle(bundle: Bundle?): RoomFrame = create(bundle)

        fun get(): RoomFrame = shared
    }
}

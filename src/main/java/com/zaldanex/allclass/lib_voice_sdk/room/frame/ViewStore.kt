/*
 * Declares the voice room's module container and its lifecycle. An instance comes from create.
 * Modules are registered and the root view bound. enterRoom merges the room data, and start then
 * brings the modules into the room.
 */
package com.zaldanex.allclass.lib_voice_sdk.room.frame

import android.view.View
import androidx.fragment.app.Fragment
import com.zaldanex.allclass.lib_voice_sdk.room.frame.impl.ViewStoreImpl
import kotlin.reflect.KClass

/**
 * 语音房的模块容器：创建并登记各模块（ViewDelegate），绑定视图，进房、恢复与关闭时通知它们。
 */
interface ViewStore : ViewModelStoreHolder {

    /**
     * 房间数据
     */
    val args: RoomFrame

    /**
     * 合并新的房间数据；已进房的模块先离开当前房间。返回自身，start() 后模块进房
     */
    fun enterRoom(frame: RoomFrame): ViewStore
    fun start()
    fun <T : ViewDelegate<out ViewModelX>> registerModule(clazz: KClass<T>): T
    fun bindView(rootView: View): ViewStore
    fun resume(): ViewStore
    fun close(): ViewStore
    fun onDestroy(): ViewStore

    companion object {
        /**
         * Each call returns a new ViewStoreImpl bound to the given fragment.
         */
        fun create(fragment: Fragment): ViewStore {
            return ViewStoreImpl(fragment)
        }
    }
}

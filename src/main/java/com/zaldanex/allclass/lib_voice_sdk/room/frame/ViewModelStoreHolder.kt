package com.zaldanex.allclass.lib_voice_sdk.room.frame

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * 存放ViewDelegate及其ViewModel
 *
 * The module views see the store under this type; the implementation is also the
 * ViewModelStore of their ViewModels.
 */
interface ViewModelStoreHolder {
    val fragment: Fragment
    fun getBundle(): RoomFrame

    /**
     * 房间已结束：通知各模块隐藏并清理
     */
    fun notifyUpdate()
    fun <T : ViewDelegate<out ViewModelX>> getModule(clazz: KClass<T>): T

    companion object {
        fun create(fragment: Fragment): ViewModelStoreHolder {
            return ViewStore.create(fragment)
        }
    }
}

/*
 * Supplies RoomBasicViewModel for a delegate. invoke casts the delegate's viewStore to
 * ViewModelStore, which throws if it is not one, and asks a ViewModelProvider built with the given
 * factory, so repeated calls on the same store return the same instance.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewDelegate
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelX
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomBasicViewModel

/**
 * 房间基本的ViewModel初始化器
 */
class RoomBasicViewModelInitializer(
    private val delegate: ViewDelegate<*>,
    private val factory: ViewModelProvider.Factory
) : () -> ViewModelX {
    override fun invoke(): ViewModelX {
        val owner = delegate.viewStore as ViewModelStore
        return ViewModelProvider(owner, factory).get(
            RoomBasicViewModel::class.java
        )
    }
}

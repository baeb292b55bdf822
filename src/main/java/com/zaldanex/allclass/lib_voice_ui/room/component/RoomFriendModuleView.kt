/*
 * Friend-room module view whose view model is obtained lazily from the delegate's store, with this
 * view itself passed as the ViewModelProvider factory. Its attach, load and init hooks add nothing
 * to the base class.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewModelStoreHolder
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomFriendViewModel

class RoomFriendModuleView(holder: ViewModelStoreHolder) :
    AbstractModuleView<RoomFriendViewModel>(holder) {

    /**
     * viewStore must be a ViewModelStore, or the cast throws on first access.
     */
    override val viewModel: RoomFriendViewModel by lazy {
        with(viewStore as ViewModelStore) {
            ViewModelProvider(this, this@RoomFriendModuleView)
        }.get(
            RoomFriendViewModel::class.java
        )
    }

    override fun onAttach() {
        super.onAttach()

    }

    override fun markLoaded() {
        super.markLoaded()

    }

    override fun onInit() {

    }

}

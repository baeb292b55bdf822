/*
 * Shows a voice room on top of a ViewStore that is created lazily from the fragment arguments and
 * entered with the frame built from them at once. onViewCreated registers the room modules, binds
 * them to the view, and starts the store only for rooms flagged as already loaded. enterRoom can
 * hand in a later bundle and start the store once the fragment is attached. Back handling asks the
 * chat, gift, host, seat and RTC modules in turn. Room callbacks either finish the host activity
 * or pass the anchor info out through the callback lambda.
 */
package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_common.misc.ActivityUtilsKt.isActivityAlive
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.room.frame.ViewStore
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomAvatarModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomBasicModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomChatModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomGiftModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomRTCModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomSeatModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomUserModuleView
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomWheelModuleView

/**
 * When no lambda is given, onRoomClosed still builds its bundle but nothing receives it.
 */
class VoiceRoomFragment(private val callback: (bundle: Bundle) -> Unit = {}) : Fragment(R.layout.fragment_voice_room),
    RoomCallback {

    // First access creates the store and enters the room described by arguments, so arguments must
    // be set before any member touches viewStore.
    private val viewStore by lazy {
        ViewStore.create(this).also {
            it.enterRoom(RoomFrame.fromBundle(arguments))
        }
    }

    // When not forced, the activity finishes only if onBackPressed reports that no module kept the
    // back event, so an open panel absorbs the close request.
    override fun onRoomStateChanged(force: Boolean) {
        if (force || onBackPressed()) activity?.finish()
    }

    override fun onRoomClosed() {
        // A missing entry, or one that is not a RoomAnchorInfo, is passed on as a null
        // serializable under the same key.
        val anchorInfo = viewStore.args["key_room_anchor_info"]
        callback(Bundle().also { it.putSerializable("key_room_anchor_info", anchorInfo as? RoomAnchorInfo) })
    }

    fun setAvatarEnabled(enable: Boolean) {
        viewStore.getModule(RoomAvatarModuleView::class).setFocusChanged(enable)
    }

    fun close2() {
        viewStore.close()
    }

    /**
     * 尝试按下回退键, 没有模块消耗返回事件时返回true
     */
    fun onBackPressed(): Boolean {
        // The && chain stops at the first module that returns false, so the modules after it are
        // not asked at all.
        return viewStore.getModule(RoomChatModuleView::class).onBackPressed()
                && viewStore.getModule(RoomGiftModuleView::class).onBackPressed()
                && viewStore.getModule(RoomHostModuleView::class).onBackPressed()
                && viewStore.getModule(RoomSeatModuleView::class).onBackPressed()
                && viewStore.getModule(RoomRTCModuleView::class).onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Padding is applied before the liveness check, so the status bar gap is set even when the
        // modules are never registered.
        requireView().findViewById<FrameLayout>(R.id.status_bar_holder)?.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0)
        if (!isActivityAlive(activity)) return
        // All modules are registered before bindView is called.
        viewStore.registerModule(RoomBasicModuleView::class)
        viewStore.registerModule(RoomHostModuleView::class)
        viewStore.registerModule(RoomUserModuleView::class)
        viewStore.registerModule(RoomRTCModuleView::class)
        viewStore.registerModule(RoomChatModuleView::class)
        viewStore.registerModule(RoomGiftModuleView::class)
        viewStore.registerModule(RoomAvatarModuleView::class)
        viewStore.registerModule(RoomSeatModuleView::class)
        viewStore.registerModule(RoomWheelModuleView::class)
        viewStore.bindView(view)
        // A room whose data is already here (the creator's own from the record screen, or one that
        // finished loading before this view existed) is entered at once; any other waits for
        // enterRoom.
        if (viewStore.args["key_room_creator"] == true || viewStore.args["key_from_remote_info"] == true) {
            viewStore.start()
        }
    }

    fun enterRoom(bundle: Bundle) {
        // The frame is always entered, but start runs only while the activity is alive and the
        // fragment is added; otherwise the store is entered here without being started.
        viewStore.enterRoom(RoomFrame.fromBundle(bundle))
            .takeIf { isActivityAlive(activity) && isAdded }?.start()
    }

    fun resumeRoom() {
        viewStore.resume()
    }

    companion object Factory {

        /**
         * The lambda becomes the room-closed callback and the bundle becomes the arguments that
         * the lazy viewStore reads on first access.
         */
        fun create(bundle: Bundle, function: (bundle: Bundle) -> Unit): VoiceRoomFragment {
            return VoiceRoomFragment(function).also { it.arguments = bundle }
        }
    }
}

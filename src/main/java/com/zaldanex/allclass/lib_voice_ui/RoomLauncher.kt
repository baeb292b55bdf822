/*
 * Starts the record-room and live-room activities, passes room data as intent extras and posts
 * UIEventRoomMiniHide after each start. Unless the caller comes from the float window, the start
 * is wrapped in a lambda and handed to RoomFloatController.requestExit instead of being run
 * directly. launchFromJson parses a RoomActionInfo with Gson, builds a RoomAnchorInfo from it and
 * reuses launchLiveRoom.
 */
package com.zaldanex.allclass.lib_voice_ui

import android.content.Context
import android.content.Intent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomMiniHide
import com.zaldanex.allclass.lib_voice_ui.room.independent.RoomFloatController

object RoomLauncher {

    fun launchRecordRoom(
        context: Context,
        info: RoomAnchorInfo? = null,
        prepareInfo: RoomPrepareInfo? = null,
        fromFloat: Boolean = false,
    ) {
        // Deferred so the same start-and-notify steps can run either at once or from
        // RoomFloatController.requestExit; info may be null here, so the posted event can carry
        // null.
        val action: () -> Unit = {
            val intent = Intent(context, LiveRecordActivity::class.java)
            intent.putExtra("key_room_prepare_info", prepareInfo)
            intent.putExtra("key_room_anchor_info", info)
            intent.putExtra("key_from_float_window", fromFloat)
            context.startActivity(intent)
            RxBus.post(UIEventRoomMiniHide(info))
        }
        if (fromFloat) {
            action()
        } else {
            RoomFloatController.requestExit(info, action)
        }
    }

    fun launchLiveRoom(
        context: Context,
        info: RoomAnchorInfo?,
        fromFloat: Boolean = false,
    ) {
        // Without anchor info nothing is started and requestExit is never called.
        if (info == null) return
        val action: () -> Unit = {
            val intent = Intent(context, LiveRoomActivity::class.java)
            intent.putExtra("key_room_anchor_info", info)
            intent.putExtra("key_from_float_window", fromFloat)
            context.startActivity(intent)
            RxBus.post(UIEventRoomMiniHide(info))
        }
        if (fromFloat) {
            action()
        } else {
            RoomFloatController.requestExit(info, action)
        }
    }

    fun launchFromJson(context: Context, json: String?) {
        if (json == null) return
        // A null result from Gson and any thrown exception both end the launch through the elvis
        // return.
        val actionInfo = try {
            val type = object : com.google.gson.reflect.TypeToken<com.zaldanex.allclass.lib_voice_ui.beans.RoomActionInfo>() {}.type
            com.google.gson.Gson().fromJson<com.zaldanex.allclass.lib_voice_ui.beans.RoomActionInfo>(json, type)
        } catch (e: Exception) {
            // Ignore parsing errors
            null
        } ?: return

        // Only the anchor's userId and the live id, key and action source are filled in; every
        // other field keeps whatever the bean constructors set.
        val roomAnchorInfo = com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo()
        val anchorInfo = com.zaldanex.allclass.lib_voice_ui.beans.AnchorInfo()
        anchorInfo.userId = actionInfo.anchorId
        roomAnchorInfo.anchorInfo = anchorInfo

        val roomInfo = com.zaldanex.allclass.lib_voice_ui.beans.RoomInfo()
        roomInfo.liveId = actionInfo.liveId
        roomInfo.liveKey = actionInfo.liveKey
        roomInfo.actionFrom = actionInfo.actionFrom
        roomAnchorInfo.roomInfo = roomInfo

        // Passing false routes this launch through RoomFloatController.requestExit.
        launchLiveRoom(context, roomAnchorInfo, false)
    }
}

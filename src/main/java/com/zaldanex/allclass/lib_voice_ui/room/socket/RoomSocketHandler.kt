/*
 * Bridges a RoomConnector chat socket to the app event bus for the voice room. connectRoom logs in
 * with a config that lists the event names to receive and registers this object as the listener.
 * handleEvent turns raw payloads into bean lists through RoomEventRegistry, and onEventResult
 * posts each bean on RxBus, as statusCallback does with connection status. The object also sends
 * chat and anchor state messages and keeps lastGiftItem, the shared record that throttles repeated
 * gifts until clearGiftItem leaves the room and drops it.
 */
package com.zaldanex.allclass.lib_voice_ui.room.socket

import android.util.Log
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_livechat.config.ChatController
import com.zaldanex.allclass.lib_livechat.config.RoomConnector
import com.zaldanex.allclass.lib_livechat.config.SocketConfig
import com.zaldanex.allclass.lib_livechat.handler.SocketEventCallback
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_voice_ui.beans.GiftRepeatCheckItem
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventRoomConnectStatus
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object RoomSocketHandler : SocketEventCallback {

    /**
     * When this key is present in a payload or in one of its items, its value replaces the socket
     * event name as the type used for class lookup.
     */
    private const val KEY_EVENT = "Event"
    /**
     * These names must agree between the extras list in connectRoom and the when branch in
     * handleEvent; any event name outside that branch yields an empty list.
     */
    private const val TYPE_JOIN = "join"
    private const val TYPE_ITEM = "item"
    private const val TYPE_SAY = "say"
    private const val TYPE_HISTORY_SAY = "history_say"
    private const val TYPE_CLOSE = "close"
    private const val TYPE_ROOM_CUSTOMIZE = "room_customize"
    private const val TYPE_ROOM_BROADCAST = "room_broadcast"
    private const val TYPE_SITE_CUSTOMIZE = "site_customize"
    private const val TYPE_PERSON_CUSTOMIZE = "person_customize"
    private const val TYPE_MSG_REJECT = "msg_reject"
    private const val TYPE_ADMIN = "admin"
    private const val TYPE_TITLE_UPDATE = "title_update"

    val instance: RoomSocketHandler get() = this

    /**
     * Holds the recipient and gift of the last checked send; null means the next checkGiftRepeat
     * starts a fresh record.
     */
    var lastGiftItem: GiftRepeatCheckItem? = null

    private val chatClient = RoomConnector()

    /**
     * Leaving the room also clears the gift throttle, so a new room starts without a carried-over
     * count.
     */
    fun clearGiftItem() {
        chatClient.leaveRoom()
        lastGiftItem = null
    }

    override fun statusCallback(status: SocketEvent.enmSocketStatus?) {
        RxBus.EventBus.post(UIEventRoomConnectStatus(status))
    }

    fun connectRoom(anchorId: String, liveId: String, liveKey: String, actionFrom: String,
                    syncState: SocketEvent.enmStateSynType = SocketEvent.enmStateSynType.enmDefault) {
        Log.d("room_socket", "anchorId = $anchorId, liveId = $liveId, liveKey = $liveKey, actionFrom: $actionFrom, " +
                "synToState: $syncState")
        // Hosts and backup hosts fall back to empty lists when the domain config or its entity is
        // not loaded yet.
        chatClient.login(
            SocketConfig.builder()
                .setVersion(AppLifecycleTracker.versionName)
                .setClientType("android")
                .setLogTag("room_socket")
                .setAccountId(AuthSession.userId)
                .setSyncType(syncState)
                .setRoomId(actionFrom)
                .setSessionKey(AuthSession.nickname)
                .setSessionUid(AuthSession.accessToken)
                .setRoomId(actionFrom)
                .setAnchorId(anchorId)
                .setExtras(
                    arrayListOf(
                        TYPE_JOIN, TYPE_ITEM,
                        TYPE_SAY, TYPE_HISTORY_SAY, TYPE_CLOSE,
                        TYPE_PERSON_CUSTOMIZE, TYPE_ROOM_CUSTOMIZE, TYPE_ROOM_BROADCAST, TYPE_SITE_CUSTOMIZE,
                        TYPE_MSG_REJECT, TYPE_ADMIN, TYPE_TITLE_UPDATE,
                    )
                )
                .setListener(this)
                .setNickname(liveId)
                .setProtocol(liveKey)
                .setHosts(DomainManager.config?.entity?.chat_server_list ?: emptyList())
                .setBackupHosts(DomainManager.config?.entity?.ctl_server_list ?: emptyList())
                .build()
        )
    }

    /**
     * Only data[0] is read, and any exception outside the per-item parse returns an empty list.
     * Example: event say with {"Event":"say","data":[{a},{"Event":"join",b},{c}]} parses a as say
     * and both b and c as join, because type carries over from item to item.
     */
    private fun parseMessages(realType: String, data: Array<Any>): List<Any> {
        try {
            var type = realType
            val array = mutableListOf<Any>()
            val jsonObj = JSONObject(data[0].toString())
            if (jsonObj.has(KEY_EVENT)) {
                type = jsonObj.getString(KEY_EVENT)
            }
            if (jsonObj.has("data")) {
                val sdata = jsonObj.optString("data")
                var dataArray = JSONArray()
                // The data field may hold one object or an array; a single object is wrapped into
                // a one-element array so the loop handles both.
                val parsedData = JSONTokener(sdata).nextValue()
                if (parsedData is JSONObject) {
                    dataArray.put(parsedData)
                } else {
                    dataArray = JSONArray(sdata)
                }
                val count = dataArray.length()
                for (i in 0 until count) {
                    val jsonData = dataArray.optJSONObject(i)
                    if (jsonData.has(KEY_EVENT)) {
                        type = jsonData.optString(KEY_EVENT)
                    }
                    // The !! throws when no class is found for type; runCatching turns that, or a
                    // failed parse, into null, so only that item is dropped.
                    val bean = runCatching { JsonUtils
                        .fromJson(jsonData.toString(), RoomEventRegistry.getEventClass(type)!!) }.getOrNull()
                    bean?.let { array.add(it) }
                }
            } else {
                val bean = runCatching { JsonUtils
                    .fromJson(data[0].toString(), RoomEventRegistry.getEventClass(type)!!) }.getOrNull()
                bean?.let { array.add(it) }
            }
            return array
        } catch (ex: Exception) {
        }
        return emptyList()
    }

    fun sendSay(jsonObject: JSONObject): Boolean {
        return chatClient.sendSay(jsonObject)
    }

    fun onAnchorBack(anchorId: String, jsonObject: JSONObject) {
        Log.d("room_socket", "anchor back")
        chatClient.emit(anchorId, jsonObject)
        chatClient.anchorBack()
    }

    fun onAnchorLeave(anchorId: String, jsonObject: JSONObject) {
        Log.d("room_socket", "anchor leave")
        chatClient.emit(anchorId, jsonObject)
        chatClient.pauseAnchor()
    }

    fun onHostSeat(liveId: String) {
        Log.d("room_socket", "on host seat")
        // This status event goes through the shared ChatController instance rather than
        // chatClient.
        ChatController.getInstance().sendEvent("status", JSONObject().apply {
            put("s", "3")
            put("a", "A13")
            put("live_id", liveId)
        })
    }

    /**
     * obj is treated as the list that handleEvent returned; anything else is ignored, and each
     * bean is posted on its own in list order.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onEventResult(event: String, data: Array<Any>, obj: Any?) {
        (obj as? List<Any>)?.forEach { RxBus.EventBus.post(it) }
    }

    /**
     * The socket event name is passed as the fallback type for items that carry no Event key.
     */
    override fun handleEvent(event: String, data: Array<Any>): Any {
        return when (event) {
            TYPE_SITE_CUSTOMIZE,
            TYPE_ROOM_CUSTOMIZE,
            TYPE_MSG_REJECT,
            TYPE_SAY,
            TYPE_ITEM,
            TYPE_JOIN,
            TYPE_ROOM_BROADCAST,
            TYPE_ADMIN,
            TYPE_CLOSE,
            TYPE_HISTORY_SAY,
            TYPE_PERSON_CUSTOMIZE,
            TYPE_TITLE_UPDATE -> parseMessages(event, data)
            else -> emptyList<Any>()
        }
    }

    //判定礼物连发是否符合要求
    fun checkGiftRepeat(pfid: String, giftId: Long): Boolean {
        // The first check, or the first after clearGiftItem, always allows the send and starts a
        // record.
        if (lastGiftItem == null) {
            lastGiftItem = GiftRepeatCheckItem(pfid, giftId)
            return true
        } else {
            lastGiftItem?.apply {
                // Only pfid is compared, so a different giftId sent to the same pfid still counts
                // toward the limit.
                if (this.pfid == pfid) {
                    val currentTimeMilles = System.currentTimeMillis()
                    // Sends to one pfid pass while count is below 3, and each one adds 1; once
                    // count reaches 3, a send passes only if more than 15000 ms separate now from
                    // stamp, and reset is called then.
                    if (this.count < 3) {
                        this.count += 1
                        return true
                    } else {
                        return if (currentTimeMilles - this.stamp > (15 * 1000)) {
                            this.reset()
                            true
                        } else {
                            //未超过15秒 返回false 不允许发送
                            false
                        }
                    }
                } else {
                    // A new recipient resets the record, takes the new pfid and giftId, and the
                    // send is allowed.
                    this.reset()
                    this.pfid = pfid //可能赠送对象变化
                    this.giftId = giftId //可能礼物型号变化
                }
            }
            return true
        }
    }
}

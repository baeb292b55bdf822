/*
 * Sends and prepares room chat for the voice room. syncRoomState connects the room socket.
 * sendRoomMessage turns typed text with @-mentions into a JSON "say" payload for
 * RoomSocketHandler, and after a successful send it parses that same JSON into IMEventRoomSay and
 * posts it on RxBus as a local echo. Stickers, images and collected stickers go through
 * RoomRepository instead. Bubble colors come from getChatBackground, which both the JSON payload
 * and buildTextEntity use.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.ChatAtInfo
import com.zaldanex.allclass.lib_common.beans.ChatContentBgEntity
import com.zaldanex.allclass.lib_common.beans.RichTextUIItem
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.IMEventRoomSay
import com.zaldanex.allclass.lib_voice_ui.beans.event.socket.RoomChatEntity
import com.zaldanex.allclass.lib_voice_ui.room.socket.RoomSocketHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RoomChatViewModel(frame: RoomFrame) : AbstractViewModel(frame) {

    fun syncRoomState() {
        // A missing actionFrom becomes an empty string; the sync type tells the socket whether the
        // room is being reopened from the float view.
        val action = roomAnchorInfo?.roomInfo?.actionFrom ?: ""
        RoomSocketHandler.instance.connectRoom(anchorUserId, liveId, liveKey, action,
            if (isFromFloatWindow) SocketEvent.enmStateSynType.enmFromFloatView else SocketEvent.enmStateSynType.enmDefault)
    }

    fun clearRoomChat() {
        // Does nothing while in float-window mode.
        if (isFloatWindow) {
            return
        }
        RoomSocketHandler.instance.clearGiftItem()
    }

    fun sendRoomMessage(category: Int, message: String, atList: List<ChatAtInfo>) {
        // Only category 0 is handled; any other category is ignored without sending.
        if (category == 0) {
            val jsonMsg = buildAtJson(message, atList)
            // The local echo and reportTimestamp happen only when sendSay reports success.
            if (RoomSocketHandler.instance.sendSay(jsonMsg)) {
                JsonUtils.fromJson(jsonMsg.toString(), IMEventRoomSay::class.java)?.run {
                    RxBus.post(this)
                }
                RoomRepository.reportTimestamp()
            }
        }
    }

    /**
     * Returns null for null or empty text; otherwise wraps it as a single type 1 rich item in a
     * fixed color, with the room's bubble colors.
     */
    fun buildTextEntity(text: String?): RoomChatEntity? {
        if (text.isNullOrEmpty()) {
            return null
        }
        return RoomChatEntity().apply {
            content = arrayListOf(buildRichTextItem {
                type = 1
                this.text = text
                text_cr = "#c1c8ff"
            })
            val bgEntity = getChatBackground()
            bg_cr = bgEntity.bgCr
            border_cr = bgEntity.borderCr
        }
    }

    fun sendSticker(id: String) {
        val disposable =
            RoomRepository.sendStickerChatMsg(liveId, id).subscribe({ }, postErrorMessage)
        compositeDisposable.add(disposable)
    }

    fun sendImage(path: String, ratio: Float) {
        val disposable =
            RoomRepository.sendImgChatMsg(liveId, path, ratio).subscribe({ }, postErrorMessage)
        compositeDisposable.add(disposable)
    }


    fun sendCollectChat(hall: String, source: Int) {
        val disposable =
            RoomRepository.collectChatSticker(hall, source).subscribe(postSuccessMessage, postErrorMessage)
        compositeDisposable.add(disposable)
    }

    fun sendLog(action: String, eventText: String) {
        CommonRepository.updateProfile(action, "15", liveId, eventText)
    }

    /**
     * The operator is roomAnchorInfo.userInfo when its userId is non-empty, else
     * AuthSession.authUser. The payload has three objects: room (live_id), op_user (id and
     * nickname) and op_chat (avatar, colors, title items, mentioned ids and content).
     */
    private fun buildAtJson(input: String, atList: List<ChatAtInfo>): JSONObject {
        val operator = roomAnchorInfo?.userInfo.takeIf { it?.userId?.isNotEmpty() == true } ?: AuthSession.authUser
        val payload = JSONObject()
        payload.put("room",
                JSONObject().apply {
                    put("live_id", liveId)
                }
            )
        payload.put(
            "op_user",
            JSONObject().apply {
                put("pfid", operator?.userId ?: "")
                put("nickname", operator?.nickname ?: "")
            }
        )
        payload.put(
            "op_chat",
            JSONObject().apply {
                put("headimg", operator?.avatarUrl)
                val chatBackground = getChatBackground()
                put("bg_cr", chatBackground.bgCr)
                put("border_cr", chatBackground.borderCr)
                put("avatar_icon", operator?.avatarImage ?: "")
                put("avatar_rare", operator?.avatarRare)
                put(
                    "title",
                    JSONArray().apply {
                        // sayTitle entries are converted one by one with richItemToJson; a null
                        // sayTitle gives an empty array.
                        sayTitle?.forEach {
                            put(richItemToJson(it))
                        }
                    }
                )
                put(
                    "at",
                    JSONArray().apply {
                        atList.forEach {
                            put(it.userId)
                        }
                    }
                )
                put(
                    "content",
                    JSONArray().apply {
                        // Splits input into plain and highlighted segments. Example: "hi @ann ok"
                        // with one mention at start 3 and end 7 gives "hi " plain, "@ann" in
                        // #ffa37efa, then " ok" plain. Mentions must be sorted by start,
                        // non-overlapping and inside input, or substring throws or repeats text.
                        var lastEnd = 0
                        if (atList.isEmpty()) {
                            put(buildTextJson(input, ""))
                        } else {
                            atList.forEach {
                                // A gap before a mention is emitted only when it is non-empty, so
                                // adjacent mentions produce no blank items.
                                if (it.start > lastEnd) {
                                    put(buildTextJson(input.substring(lastEnd, it.start), ""))
                                }
                                put(
                                    buildTextJson(
                                        input.substring(it.start, it.end),
                                        "#ffa37efa"
                                    )
                                )
                                lastEnd = it.end
                            }
                            if (lastEnd < input.length) {
                                put(buildTextJson(input.substring(lastEnd), ""))
                            }
                        }
                    }
                )
            }
        )
        return payload
    }

    @Throws(JSONException::class)
    private fun richItemToJson(item: RichTextUIItem): JSONObject {
        return when (item.type) {
            0 -> buildImageJson(item.icon ?: "", item.ratio)
            2 -> buildGuardJson(item.text ?: "", item.guard_style)
            3 -> buildSpaceJson()
            else -> buildTextJson(item.text ?: "", item.text_cr ?: "")
        }
    }

    @Throws(JSONException::class)
    private fun buildTextJson(text: String, textColor: String = ""): JSONObject {
        val item = JSONObject()
        item.put("type", 1)
        item.put("text", text)
        if (!textColor.isNullOrEmpty()) {
            item.put("text_cr", textColor)
        }
        return item
    }

    @Throws(JSONException::class)
    private fun buildImageJson(icon: String, ratio: Float = 1.28F): JSONObject {
        val item = JSONObject()
        item.put("type", 0)
        item.put("icon", icon)
        item.put("ratio", ratio)
        return item
    }

    /**
     * 构建公屏守护样式
     */
    @Throws(JSONException::class)
    private fun buildGuardJson(guardName: String, guardStyle: Int): JSONObject {
        val item = JSONObject()
        item.put("type", 2)
        item.put("text", guardName)
        item.put("guard_style", guardStyle)
        return item
    }

    @Throws(JSONException::class)
    private fun buildSpaceJson(): JSONObject {
        val item = JSONObject()
        item.put("type", 3)
        return item
    }

    /**
     * Picks the configured avatar-room colors for template-four rooms and the common ones
     * otherwise. If the config or the chosen entry is null, it falls back to a translucent white
     * or black for both background and border.
     */
    private fun getChatBackground(): ChatContentBgEntity {
        var result = AppBootstrap.instance.globalConfig?.chatContentColor?.run {
            if (isTemplateFourRoom()) {
                avatarChatContentBg
            } else {
                comChatContentBg
            }
        }
        if (result == null) {
            result = ChatContentBgEntity()
            result.bgCr = if (isTemplateFourRoom()) "#26ffffff" else "#26000000"
            result.borderCr = if (isTemplateFourRoom()) "#26ffffff" else "#26000000"
        }
        return result
    }

    /**
     * Builder that applies the lambda to a fresh RichTextUIItem, used by buildTextEntity.
     */
    private fun buildRichTextItem(init: RichTextUIItem.() -> Unit): RichTextUIItem {
        val item = RichTextUIItem()
        item.init()
        return item
    }


}

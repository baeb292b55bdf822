/*
 * Turns room user lists, seat positions, anchor info and gift piles into JSON strings for an
 * avatar scene, and publishes them through observable values. Network loads go through
 * RoomRepository, and each subscription is added to compositeDisposable. Errors are ignored, so
 * the last published value stays. Three pieces of state are shared: avatarUserListLive holds the
 * current user list, the inherited rtcAvatarPosListEvent holds the seat list used to drop seated
 * users from the user-list JSON, and randomGiftList supplies gift icons. Seats are only excluded
 * if updateRtcAvatars has run first, and random icons only appear after loadRandomGiftList has
 * filled the table.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarGiftInfo
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarPosInfo
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserInfo
import com.zaldanex.allclass.lib_voice_ui.beans.AvatarUserList
import com.zaldanex.allclass.lib_voice_ui.beans.GameRoomAvatar
import com.zaldanex.allclass.lib_voice_ui.beans.GameRoomGift
import com.zaldanex.allclass.lib_voice_ui.beans.RandomGiftList
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.chat.ChatGiftInfo
import java.util.ArrayList
import kotlin.random.Random

/**
 * 管理语音房虚拟形象与礼物相关状态。
 */
class RoomAvatarViewModel(frame: RoomFrame) : AbstractViewModel(frame) {

    /** 在线/离线用户列表生成的形象 JSON */
    val avatarJsonLive: ObservableValue<String> = ObservableValue()

    /** 位置列表中的用户生成的形象 JSON */
    val rtcAvatarJsonLive: ObservableValue<String> = ObservableValue()

    /** 用户列表原始数据 */
    val avatarUserListLive: ObservableValue<AvatarUserList> = ObservableValue()

    /** 礼物堆列表生成的 GameRoomGift JSON */
    val giftAvatarJsonLive: ObservableValue<String> = ObservableValue()

    /** 位置列表中被 isAnchorUserId 命中的条目 */
    val avatarPosInfoLive: ObservableValue<AvatarPosInfo> = ObservableValue()

    /** 随机礼物列表，用于补全礼物 url */
    private val randomGiftList: MutableList<RandomGiftList> = ArrayList()

    /**
     * A null user yields empty strings and zeros; mute and offline are left unset here and are set
     * by callers where needed.
     */
    private fun buildAvatar(user: AvatarUserInfo?): GameRoomAvatar = GameRoomAvatar().apply {
        uid = user?.userId ?: ""
        name = user?.nickname ?: ""
        url = user?.avatarImage ?: ""
        rare = user?.avatarRare ?: 0
        guard = user?.isGuardMember ?: 0
    }

    /** 先读取缓存的随机礼物列表，再从接口刷新并写回缓存 */
    fun loadRandomGiftList() {
        // An empty stored string counts as no cache, so the list keeps whatever it already holds.
        val cached = VoiceSettings.getString(
            AppLifecycleTracker.context, "key_random_gift_list"
        ).takeIf { it.isNotEmpty() }
        if (cached != null) {
            val type = object : TypeToken<List<RandomGiftList>>() {}.type
            // If parsing returns null, the in-memory list is left unchanged rather than cleared.
            val cacheList: List<RandomGiftList>? = JsonUtils.fromJson(cached, type)
            if (cacheList != null) {
                randomGiftList.clear()
                randomGiftList.addAll(cacheList)
            }
        }
        // The network result is written to the cache before the subscriber replaces the in-memory
        // list. On error, both the cache and the list stay as they were.
        val disposable = RoomRepository.fetchRandomGiftList(liveId)
            .doOnSuccess { list ->
                VoiceSettings.putValue(
                    AppLifecycleTracker.context,
                    "key_random_gift_list",
                    JsonUtils.toJson(list)
                )
            }
            .subscribe({ list ->
                randomGiftList.clear()
                randomGiftList.addAll(list)
            }, { /* ignore */ })
        compositeDisposable.add(disposable)
    }

    /** 拉取礼物堆列表，转为 GameRoomGift 列表 JSON */
    fun loadGiftAvatarJson() {
        val disposable = RoomRepository.fetchAvatarGiftList(liveId)
            .map { list ->
                val gifts = ArrayList<GameRoomGift>()
                for (gift in list) {
                    // Entries without an icon or with throwCount below 1 (for example 0) are
                    // dropped. Pile gifts get an empty uid because they have no sender.
                    if (gift.giftIcon.isNullOrEmpty() || gift.throwCount < 1) continue
                    gifts.add(buildGameGift(gift, ""))
                }
                JsonUtils.toJson(gifts)
            }
            .subscribe({ json -> giftAvatarJsonLive.postValue(json) }, { /* ignore */ })
        compositeDisposable.add(disposable)
    }

    /**
     * 拉取用户列表并生成形象 JSON
     */
    fun observeAvatarUsers() {
        // The JSON is built from the fresh list passed in directly, so it does not depend on
        // avatarUserListLive being updated first.
        val disposable = RoomRepository.getAvatarOnlineUsers(liveId)
            .doOnSuccess { publishAvatarList(it) }
            .subscribe({ avatarUserListLive.setValue(it) }, { /* ignore */ })
        compositeDisposable.add(disposable)
    }

    /** 用当前用户列表重新生成形象 JSON */
    fun refreshAvatarList() {
        // Does nothing until a user list has been loaded or created by addUserAvatar.
        avatarUserListLive.value?.let { publishAvatarList(it) }
    }

    /**
     * 从离线用户中随机选取约三分之一
     *
     * @return 逗号分隔的 userId，无离线用户时返回 null
     */
    fun pickRandomOfflineUserIds(): String? {
        val userList = avatarUserListLive.value?.offlineUserList?.takeIf { it.isNotEmpty() }
            ?: return null
        // Rounds size / 3 up: 7 users give 2 + 1 = 3 picks, and 6 users give 2. The loop keeps
        // drawing until the set holds that many distinct indices. It ends because count never
        // exceeds size.
        val count = userList.size / 3 + if (userList.size % 3 > 0) 1 else 0
        val indices = mutableSetOf<Int>()
        do {
            indices.add(Random.nextInt(userList.size))
        } while (indices.size < count)
        // Null or empty ids are dropped, so fewer than count ids, or an empty string, can come
        // back.
        return indices
            .map { userList[it].userId ?: "" }
            .filter { it.isNotEmpty() }
            .let { TextUtils.join(",", it) }
    }

    /**
     * 将位置列表转为形象 JSON，并保存原始位置列表
     */
    fun updateRtcAvatars(avatarPosList: List<AvatarPosInfo>) {
        val rtcAvatars = avatarPosList
            .mapNotNull { posInfo ->
                // isAnchorUserId 命中的条目单独推送，不放入形象 JSON
                if (isAnchorUserId(posInfo.userInfo?.userId)) {
                    avatarPosInfoLive.postValue(posInfo)
                    return@mapNotNull null
                }
                // Mute is true only when muteStatus is exactly 1.
                buildAvatar(posInfo.userInfo).apply { mute = posInfo.userInfo?.muteStatus == 1 }
            }
        rtcAvatarJsonLive.postValue(JsonUtils.toJson(rtcAvatars))
        // The full list, including the anchor seat, is stored; filterOutOnlineSeats later reads
        // it.
        rtcAvatarPosListEvent.setValue(avatarPosList.toMutableList())
    }

    /** 同步主播（缺失时为当前登录用户）的头像信息 */
    fun updateCurrentUserAvatar(userGlobal: AvatarUserInfo) {
        // Uses the anchor's userInfo when it has a non-empty userId, otherwise the logged-in user.
        // That object is changed in place, and only when the ids match.
        val user = roomAnchorInfo?.userInfo?.takeIf { !it.userId.isNullOrEmpty() } ?: AuthSession.authUser
        if (user != null && user.userId == userGlobal.userId) {
            user.avatarImage = userGlobal.avatarImage
            user.avatarRare = userGlobal.avatarRare
        }
    }

    /** 将主播信息转为形象 JSON，uid 和昵称缺失时使用当前登录用户的 */
    fun anchorAvatarJson(anchorInfo: RoomAnchorInfo): String = JsonUtils.toJson(GameRoomAvatar().apply {
        // Only uid and name fall back to the session; url and rare fall back to empty and 0. Guard
        // comes from guardInfo, not userInfo.
        uid = anchorInfo.userInfo?.userId ?: AuthSession.userId
        name = anchorInfo.userInfo?.nickname ?: AuthSession.nickname
        url = anchorInfo.userInfo?.avatarImage ?: ""
        rare = anchorInfo.userInfo?.avatarRare ?: 0
        guard = anchorInfo.guardInfo?.isGuardMember ?: 0
    })

    /** 去掉已在位置列表中的用户 */
    private fun filterOutOnlineSeats(avatars: List<GameRoomAvatar>): List<GameRoomAvatar> {
        // With no seat list yet, nothing is filtered out. Seats without an id are ignored.
        val onlineUids = rtcAvatarPosListEvent.value
            ?.mapNotNull { it.userInfo?.userId?.takeIf { id -> id.isNotEmpty() } }
            ?.let { ArrayList(it) }
            ?: ArrayList()
        return avatars.filter { !onlineUids.contains(it.uid) }
    }

    /** 单个用户的形象 JSON */
    fun userAvatarJson(user: AvatarUserInfo): String = JsonUtils.toJson(buildAvatar(user))

    /**
     * 用户上线：移出离线列表、加入在线列表后重新 publishAvatarList
     */
    fun addUserAvatar(user: AvatarUserInfo?) {
        // Null users and the anchor are never added to the avatar list.
        if (user == null) return
        if (isAnchorUserId(user.userId)) return
        // When no list exists yet, a new one is created and becomes the live value below.
        val list = avatarUserListLive.value ?: AvatarUserList()
        if (list.onlineUserList == null) list.onlineUserList = ArrayList()
        val onlineList = list.onlineUserList
        val offlineList = list.offlineUserList

        // Membership relies on AvatarUserInfo equality, so a user already online is not duplicated
        // and nothing is republished.
        val existsInOnline = onlineList?.contains(user) ?: false
        if (existsInOnline) return

        val existsInOffline = offlineList?.contains(user) ?: false
        // The user is removed from the offline list first, so it appears once, as online.
        if (existsInOffline && offlineList != null) {
            offlineList.remove(user)
        }
        onlineList?.add(user)
        // The same mutated instance is stored again before the JSON is rebuilt.
        avatarUserListLive.setValue(list)
        publishAvatarList(list)
    }

    /**
     * 生成礼物堆 JSON，senderId 为空或礼物堆无效时返回 null。
     * 会把 giftId 写入礼物堆
     */
    fun buildGiftPileJson(senderId: String?, gift: ChatGiftInfo?): String? {
        // Returns null for an empty sender, a missing pile, a pile without an icon, or a
        // throwCount below 1.
        if (senderId.isNullOrEmpty()) return null
        val giftPileRaw = gift?.giftPile ?: return null
        if (giftPileRaw.giftIcon.isNullOrEmpty() || giftPileRaw.throwCount < 1) return null
        // Writes into the pile object held by gift, so the icon lookup can match on the gift's id.
        giftPileRaw.giftId = gift.giftId
        return JsonUtils.toJson(buildGameGift(giftPileRaw, senderId))
    }

    private fun publishAvatarList(list: AvatarUserList?) {
        if (list == null) return
        // Online users come first, then offline users with offline set to 1. The current user is
        // skipped only among offline users, and seated users are then removed.
        val onlineAvatars = list.onlineUserList?.mapTo(ArrayList()) { buildAvatar(it) } ?: ArrayList()
        list.offlineUserList?.forEach { offlineUser ->
            val uid = offlineUser.userId ?: ""
            // 自我排除
            if (AuthSession.isCurrentUser(uid)) return@forEach
            val avatar = buildAvatar(offlineUser).apply { offline = 1 }
            onlineAvatars.add(avatar)
        }
        val filtered = filterOutOnlineSeats(onlineAvatars)
        avatarJsonLive.postValue(JsonUtils.toJson(filtered))
    }

    /**
     * A null giftIcon becomes an empty fallback URL.
     */
    private fun buildGameGift(gift: AvatarGiftInfo, senderId: String): GameRoomGift = GameRoomGift().apply {
        uid = senderId
        type = gift.giftSize
        count = gift.throwCount
        urls = resolveGiftUrls(gift.giftId, gift.giftIcon.orEmpty())
        extraUrl = gift.extraUrl ?: ""
        extraType = gift.extraSize
    }

    /** 用随机礼物表中该礼物的图标列表替换 url，找不到时使用 fallback */
    private fun resolveGiftUrls(giftId: Long, fallback: String): String {
        // Icons from every matching entry are joined. Two entries with [a, b] and [c] give
        // "a,b,c", and no match returns the fallback.
        var url = fallback
        val iconList = ArrayList<String>()
        for (rand in randomGiftList) {
            if (rand.giftId == giftId) {
                iconList.addAll(rand.iconList ?: emptyList())
            }
        }
        if (iconList.isNotEmpty()) {
            url = TextUtils.join(",", iconList)
        }
        return url
    }
}

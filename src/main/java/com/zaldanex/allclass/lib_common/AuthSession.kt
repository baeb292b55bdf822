/*
 * A single session object that loads the signed-in user from settings on first access and saves it
 * again after every change. login and logout swap the user, refresh the common headers, post bus
 * events and start or stop a timer. That timer calls refreshToken at half the token's lifetime.
 * Profile updates change the stored user in place or merge fresh data over it while keeping the
 * token fields. A VIP change event is posted only when the VIP flag actually flips.
 */
package com.zaldanex.allclass.lib_common

import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.UserEntity
import com.zaldanex.allclass.lib_common.beans.event.UILoggedInEvent
import com.zaldanex.allclass.lib_common.beans.event.UILogoutEvent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventVIPStateChanged
import com.zaldanex.allclass.lib_common.net.CommonHeaders
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_utils.Md5Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 登录用户的会话: 持有并持久化 AuthUserEntity (prefs "voice_setting", key "key_auth_user").
 */
object AuthSession {

    private const val KEY_AUTH_USER = "key_auth_user"

    /**
     * At most one refresh timer is pending. Starting one cancels any previous timer.
     */
    private var refreshTimer: Disposable? = null

    /**
     * 当前用户; 未登录时为一个空的 AuthUserEntity (userId 与 access_token 为空).
     */
    var authUser: AuthUserEntity = load()
        /**
         * Replaced only by login, logout and updateToCache. The other update methods change this
         * object's fields in place.
         */
        private set

    val userId: String get() = authUser.userId
    val accessToken: String get() = authUser.access_token
    val nickname: String get() = authUser.nickname
    val avatarUrl: String get() = authUser.avatarUrl
    val gender: Int get() = authUser.gender
    val balance: Double get() = authUser.balance
    val catFood: Long get() = authUser.catFood
    val isLoggedIn: Boolean get() = hasValidSession(authUser)
    val isVip: Boolean get() = authUser.vipState == 1
    /**
     * Counts as bound when a number is stored or the bind flag is 1, so either one is enough.
     */
    val isMobileBound: Boolean get() = !authUser.mobileNumber.isNullOrEmpty() || authUser.isBindMobile == 1

    private fun load(): AuthUserEntity {
        val json = VoiceSettings.getString(AppLifecycleTracker.context, KEY_AUTH_USER, "")
        // An empty or unreadable stored string yields a blank entity instead of null. This is
        // because Gson returns null for empty input, and parse errors are caught.
        return runCatching { Gson().fromJson(json, AuthUserEntity::class.java) }.getOrNull() ?: AuthUserEntity()
    }

    private fun save() {
        VoiceSettings.putValue(AppLifecycleTracker.context, KEY_AUTH_USER, Gson().toJson(authUser))
    }

    /**
     * A session is valid when it carries a user id and an access token.
     */
    fun hasValidSession(user: AuthUserEntity?): Boolean =
        user != null && user.userId.isNotEmpty() && user.access_token.isNotEmpty()

    fun login(user: AuthUserEntity) {
        // Captured before the swap so the VIP event is posted only on an actual change.
        val wasVip = isVip
        authUser = user
        save()
        CommonHeaders.refreshHeaders()
        startRefreshTimer()
        RxBus.post(UILoggedInEvent(user))
        if (wasVip != isVip) RxBus.post(EventVIPStateChanged())
    }

    fun logout() {
        val user = authUser
        // Cancelled first, so no token refresh fires for a user who has just left.
        cancelRefreshTimer()
        authUser = AuthUserEntity()
        save()
        CommonHeaders.refreshHeaders()
        RxBus.post(UILogoutEvent(user))
    }

    /**
     * Asks the server for a new access token with the refresh token; sign = md5(refresh_token + u_secret_key).
     * The answer logs in again (and restarts the timer) or logs out.
     */
    fun refreshToken() {
        // Does nothing without a valid session and a non-empty refresh token.
        val user = authUser.takeIf { hasValidSession(it) && it.refresh_token.isNotEmpty() } ?: return
        CommonRepository.updateUserSetting(user.refresh_token, Md5Utils.md5Hex(user.refresh_token + user.u_secret_key))
    }

    /**
     * The token is refreshed when half of its lifetime (expires_in, seconds) has passed.
     */
    private fun startRefreshTimer() {
        cancelRefreshTimer()
        // For example, expires_in 7200 fires after 3600 s. Values of 0 or 1 give 0, so no timer
        // starts.
        val seconds = authUser.expires_in / 2
        if (seconds <= 0) return
        refreshTimer = Observable.timer(seconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refreshToken() }, {})
    }

    fun cancelRefreshTimer() {
        refreshTimer?.dispose()
        refreshTimer = null
    }

    /**
     * A null or empty id never matches, even when no one is logged in and userId is empty.
     */
    fun isCurrentUser(id: String?): Boolean = !id.isNullOrEmpty() && id == userId

    fun isSelf(id: String?): Boolean = isCurrentUser(id)

    /**
     * key + user id, so each user keeps his own value.
     */
    fun suffixWithUserId(key: String): String = key + userId

    /**
     * Copies the profile fields of a fresh UserEntity into the session user and stores it.
     */
    fun updateToCache(user: UserEntity) {
        val wasVip = isVip
        val current = authUser
        // A JSON round trip copies the fields that share a name. The token and login fields are
        // then restored from the current user so a profile refresh keeps the session. Relation
        // fields are kept too, unless the fresh user is itself an AuthUserEntity.
        val merged = Gson().fromJson(Gson().toJson(user), AuthUserEntity::class.java).apply {
            access_token = current.access_token
            refresh_token = current.refresh_token
            expires_in = current.expires_in
            u_secret_key = current.u_secret_key
            tmp_auth_code = current.tmp_auth_code
            need_mobile = current.need_mobile
            need_pwd = current.need_pwd
            is_new_user = current.is_new_user
            if (user !is AuthUserEntity) {
                inblacklist = current.inblacklist
                followStatus = current.followStatus
                kickStatus = current.kickStatus
                voiceInfo = current.voiceInfo
            }
        }
        authUser = merged
        save()
        if (wasVip != isVip) RxBus.post(EventVIPStateChanged())
    }

    fun updateAuthUser(user: UserEntity) = updateToCache(user)

    /**
     * Mirrors one changed profile field ("headimg", "nickname", "sex", "birthday", "city", "descr") into the session.
     */
    fun updateProfile(field: String, value: String, type: Int) {
        when (field) {
            "headimg" -> authUser.avatarUrl = value
            "nickname" -> authUser.nickname = value
            "sex" -> authUser.gender = value.toIntOrNull() ?: return
            "birthday" -> authUser.birthday = value
            "city" -> authUser.cityId = value
            "descr" -> authUser.userSign = value
            else -> return
        }
        // Reached only for the six known fields; unknown names return before saving.
        save()
    }

    fun updateCatFood(catFood: Long) {
        authUser.catFood = catFood
        save()
    }

    fun bindMobile(phone: String) {
        authUser.mobileNumber = phone
        authUser.isBindMobile = 1
        save()
    }
}

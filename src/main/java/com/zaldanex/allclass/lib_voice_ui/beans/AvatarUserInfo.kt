/*
 * Serializable user record that Gson fills, whose identity is its pfid alone, so collections treat
 * entries with the same userId as one user.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class AvatarUserInfo: Serializable {
    @SerializedName("pfid")
    var userId: String? = null
    @SerializedName("nickname")
    var nickname: String? = ""
    @SerializedName("avatar_icon")
    var avatarImage: String? = ""
    @SerializedName("avatar_rare")//稀有度  普通 1蓝色 2金色 3彩色
    var avatarRare = 0
    @SerializedName("is_guard")
    var isGuardMember: Int = 0//是否守护的人 是 1 否 0
    /**
     * Matches only an AvatarUserInfo with the same non-null userId, and a null userId on this
     * instance always yields false.
     */
    override fun equals(other: Any?): Boolean {
        return if (userId != null && other != null) {
            val member: AvatarUserInfo? = other as? AvatarUserInfo
            member?.let {
                userId == it.userId
            } ?: super.equals(other)
        } else {
            false
        }
    }

    /**
     * Hashes only userId so that it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return userId?.hashCode() ?: super.hashCode()
    }
}

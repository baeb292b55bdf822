/*
 * Extends UserEntity with relation flags, tokens, an expiry and voice info; annotated fields use
 * the given JSON keys, and the others use their own names.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

/**
 * 授权的用户信息.
 */
class AuthUserEntity : UserEntity() {
    @SerializedName("inblacklist")
    var inblacklist:Int = 0
    /**
     * 关注状态
     */
    @SerializedName("follow_status")
    var followStatus: Int = 0
    @SerializedName("kick_status")
    var kickStatus: Int = 0
    var need_mobile:Int = 0
    var need_pwd:Int = 0
    var is_new_user:Int = 0
    var access_token = ""
    var refresh_token = ""
    var tmp_auth_code = ""
    var u_secret_key = ""
    /**
     * Kept as a Long, unlike the Int flags above.
     */
    var expires_in:Long = 0


    /**
     * 语音资料
     */
    @SerializedName("voice_info")
    var voiceInfo: VoiceInfo?  = null



}

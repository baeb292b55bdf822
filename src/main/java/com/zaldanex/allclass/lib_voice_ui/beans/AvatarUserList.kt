/*
 * Gson splits avatar users into nullable sleep (offline) and online lists, and either list may be
 * absent.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class AvatarUserList: Serializable {
    @SerializedName("sleep")
    var offlineUserList: ArrayList<AvatarUserInfo>? = null //离线
    @SerializedName("online")
    var onlineUserList: ArrayList<AvatarUserInfo>? = null//在线
}

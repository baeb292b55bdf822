package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

/**
 * 帽子升级
 */
data class IMEventSeatHatUpgrade(
    val pfid: String?,
    val headimg: String?,
    val webp:String?)

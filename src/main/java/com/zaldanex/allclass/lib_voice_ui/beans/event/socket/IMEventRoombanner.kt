package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

/**
 * The body is a RoomBannerEntity, whose banner list may be null.
 */
class IMEventRoombanner :RoomMsgEntity<RoomBannerEntity>()//banner，利用 jump 返回跳转

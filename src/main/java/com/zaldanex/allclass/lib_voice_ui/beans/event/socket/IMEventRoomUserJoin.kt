/*
 * User-join event typed as RoomMsgEntity over RoomJoinEntity, adding nothing.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

class IMEventRoomUserJoin : RoomMsgEntity<RoomJoinEntity>()

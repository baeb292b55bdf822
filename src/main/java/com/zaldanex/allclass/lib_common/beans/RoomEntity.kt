/*
 * Adds the live identifiers from JSON live_id and live_key, plus an actionFrom string, to
 * BaseRoomInfo.
 */
package com.zaldanex.allclass.lib_common.beans

import com.google.gson.annotations.SerializedName

open class RoomEntity : BaseRoomInfo() {
  @SerializedName("live_id")
  var liveId = ""

  @SerializedName("live_key")
  var liveKey = ""
  var actionFrom = ""

}

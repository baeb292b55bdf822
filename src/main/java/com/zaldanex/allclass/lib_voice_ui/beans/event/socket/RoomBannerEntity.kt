/*
 * Banner list wrapper; banner defaults to null, not an empty list.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import java.io.Serializable
import java.util.ArrayList

class RoomBannerEntity:Serializable{
    var banner:ArrayList<RoomBannerItem>? = null
}

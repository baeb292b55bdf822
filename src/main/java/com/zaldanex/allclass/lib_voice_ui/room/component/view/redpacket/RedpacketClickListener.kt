package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketEntity

/**
 * Told by RedpacketCountView when its red packet is tapped and when its countdown has run out.
 */
interface RedpacketClickListener {
    fun onRedpacketClick(redpacketEntity: RedpacketEntity)

    fun onRedpacketExpired(redpacketEntity: RedpacketEntity)
}

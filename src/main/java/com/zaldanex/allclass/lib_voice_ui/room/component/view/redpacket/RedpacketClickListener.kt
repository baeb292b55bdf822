package com.zaldanex.allclass.lib_voice_ui.room.component.view.redpacket

import com.zaldanex.allclass.lib_voice_ui.beans.RedpacketEntity

/**
 * Told by RedpacketCountView when a pending packet is tapped or its countdown runs out.
 */
interface RedpacketClickListener {
    fun onRedpacketClick(redpacketEntity: RedpacketEntity)

    fun onRedpacketExpired(redpacketEntity: RedpacketEntity)
}

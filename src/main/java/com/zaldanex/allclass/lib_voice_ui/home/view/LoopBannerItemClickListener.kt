/*
 * Stateless singleton handler for banner item taps; it takes no action for any position.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import com.jude.rollviewpager.OnItemClickListener

object LoopBannerItemClickListener : OnItemClickListener {
    override fun onItemClick(position: Int) {
    }
}

/*
 * Click listener for the banner pager that ignores every item click.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import com.jude.rollviewpager.OnItemClickListener

internal object NoOpItemClickListener : OnItemClickListener {
    override fun onItemClick(pos: Int) {

    }
}

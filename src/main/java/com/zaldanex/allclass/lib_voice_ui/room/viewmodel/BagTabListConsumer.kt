/*
 * Provides one shared RxJava consumer that receives the fetched bag tab list and does nothing with
 * it.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_voice_ui.beans.RoomGiftTab
import io.reactivex.functions.Consumer

internal class BagTabListConsumer : Consumer<List<RoomGiftTab>> {
    override fun accept(tabList: List<RoomGiftTab>) {
    }
    companion object {
        val instance = BagTabListConsumer()
    }
}

package com.zaldanex.allclass.lib_voice_ui.room.component.effect

/**
 * Told by GiftEffectQueue when a queued effect starts (hide) and when it has ended (show).
 */
interface EffectController {
    fun show(entity: RoomEffectEntity?)

    fun hide(entity: RoomEffectEntity?)
}

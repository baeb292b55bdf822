/*
 * Pairs each setup option with an icon drawable and a name string, and offers two fixed lists of
 * these options. getAllOptions holds every entry in declaration order. getDefaultOptions holds the
 * same entries except TYPE_CLEAR_CHARM.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import com.zaldanex.allclass.lib_voice_ui.R

enum class SetupOption(val iconResId: Int, val nameResId: Int) {
    TYPE_ROOM_INFO(R.drawable.ic_setup_room_info, R.string.live_info),
    TYPE_BGM_PLAYER(R.drawable.ic_setup_bgm_player, R.string.bgm_player),
    TYPE_RTC_MUTE_ALL(R.drawable.ic_setup_rtc_mute_all, R.string.rtc_mute_all),
    TYPE_WELCOME_MSG(R.drawable.ic_setup_welcome_msg, R.string.welcome_msg),
    TYPE_ROOM_THEME(R.drawable.ic_setup_room_theme, R.string.room_theme),
    TYPE_GIFT_RECORD(R.drawable.ic_setup_gift_record, R.string.gift_record),
    TYPE_ROOM_MANAGE(R.drawable.ic_setup_room_manage, R.string.room_manage),
    TYPE_RED_PACKET_SET(R.drawable.ic_setup_redpacket_set, R.string.red_packet_set),
    TYPE_CLEAR_CHARM(R.drawable.ic_setup_clear_charm, R.string.clear_charm),

    ;

    companion object {
        /**
         * A new list is built on every call, in the same order as the enum entries.
         */
        fun getDefaultOptions(): List<SetupOption> = arrayListOf(
            TYPE_ROOM_INFO,
            TYPE_BGM_PLAYER,
            TYPE_RTC_MUTE_ALL,
            TYPE_WELCOME_MSG,
            TYPE_ROOM_THEME,
            TYPE_GIFT_RECORD,
            TYPE_ROOM_MANAGE,
            TYPE_RED_PACKET_SET,
        )

        /**
         * Unlike the default list, this one ends with TYPE_CLEAR_CHARM, and its nine entries match
         * values() in order.
         */
        fun getAllOptions(): List<SetupOption> = arrayListOf(
            TYPE_ROOM_INFO,
            TYPE_BGM_PLAYER,
            TYPE_RTC_MUTE_ALL,
            TYPE_WELCOME_MSG,
            TYPE_ROOM_THEME,
            TYPE_GIFT_RECORD,
            TYPE_ROOM_MANAGE,
            TYPE_RED_PACKET_SET,
            TYPE_CLEAR_CHARM,
        )
    }
}

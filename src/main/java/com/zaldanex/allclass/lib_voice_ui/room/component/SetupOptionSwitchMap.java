/*
 * Gives each listed SetupOption a fixed case number by its ordinal, so a switch on the array value
 * can pick the branch for an option. The static block fills the table once, when the class loads.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component;

import com.zaldanex.allclass.lib_voice_ui.room.component.view.SetupOption;

/**
 * 房间设置选项的开关映射表
 */
public final class SetupOptionSwitchMap {
    /**
     * Sized to the number of SetupOption values and indexed by ordinal. An option not assigned
     * below keeps the default 0, which matches no numbered case. The numbers 1 to 9 follow the
     * order of the assignments.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[SetupOption.values().length];

    static {
        $EnumSwitchMapping$0[SetupOption.TYPE_ROOM_INFO.ordinal()] = 1;
        $EnumSwitchMapping$0[SetupOption.TYPE_BGM_PLAYER.ordinal()] = 2;
        $EnumSwitchMapping$0[SetupOption.TYPE_RTC_MUTE_ALL.ordinal()] = 3;
        $EnumSwitchMapping$0[SetupOption.TYPE_WELCOME_MSG.ordinal()] = 4;
        $EnumSwitchMapping$0[SetupOption.TYPE_ROOM_THEME.ordinal()] = 5;
        $EnumSwitchMapping$0[SetupOption.TYPE_GIFT_RECORD.ordinal()] = 6;
        $EnumSwitchMapping$0[SetupOption.TYPE_ROOM_MANAGE.ordinal()] = 7;
        $EnumSwitchMapping$0[SetupOption.TYPE_RED_PACKET_SET.ordinal()] = 8;
        $EnumSwitchMapping$0[SetupOption.TYPE_CLEAR_CHARM.ordinal()] = 9;
    }
}

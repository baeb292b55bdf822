/*
 * Maps LuckDrawAction ordinals to case numbers: SKIP to 1 and BACK to 2. Any other constant stays
 * 0.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

/**
 * LuckDrawAction 的 switch 映射表
 */
public final class LuckDrawActionMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[LuckDrawAction.values().length];

    static {
        $EnumSwitchMapping$0[LuckDrawAction.SKIP.ordinal()] = 1;
        $EnumSwitchMapping$0[LuckDrawAction.BACK.ordinal()] = 2;
    }
}

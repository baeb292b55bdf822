package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import com.zaldanex.allclass.lib_voice_ui.R;

/**
 * 抽奖动画的主题配置
 */
public final class LuckDrawConfig {

    public static final LuckDrawConfig INSTANCE = new LuckDrawConfig();


    /**
     * The two single-draw themes differ only in their r and sr resources, and all other arguments
     * match.
     */
    private static final AvatarLuckDrawConfig ONE_NORMAL_THEME ;

    private static final AvatarLuckDrawConfig ONE_SR_THEME;

    private static final LuckDrawSimpleItem TEN_THEME;

    static {
        ONE_NORMAL_THEME = new AvatarLuckDrawConfig(R.drawable.luck_draw_one_bg_first,
                R.drawable.luck_draw_one_bg_r,
                "asset:///luck_draw_one_begin_r.mp4",
                R.drawable.luck_draw_one_level_r,
                "asset:///luck_draw_one_flash_r.mp4",
                0,
                0,
                0,
                0,
                0,
                0,
                null,
                "asset:///luck_draw_one_loop_r.mp4",
                null,
                null,
                null,
                61408,
                null);
        ONE_SR_THEME = new AvatarLuckDrawConfig(R.drawable.luck_draw_one_bg_first,
                R.drawable.luck_draw_one_bg_sr,
                "asset:///luck_draw_one_begin_sr.mp4",
                R.drawable.luck_draw_one_level_sr,
                "asset:///luck_draw_one_flash_sr.mp4",
                0,
                0,
                0,
                0,
                0,
                0,
                null,
                "asset:///luck_draw_one_loop_sr.mp4",
                null,
                null,
                null,
                61408,
                null);
        // The ten-draw theme reuses the single-draw sr level drawable.
        TEN_THEME = new LuckDrawSimpleItem(R.drawable.luck_draw_ten_bg_first,
                R.drawable.luck_draw_ten_blur,
                "asset:///luck_draw_ten_begin.mp4",
                R.drawable.luck_draw_one_level_sr,
                "asset:///luck_draw_ten_flash.mp4");
    }

    private LuckDrawConfig() {
    }

    /**
     * Returning TEN_THEME here requires LuckDrawSimpleItem to be an AvatarLuckDrawConfig.
     */
    public AvatarLuckDrawConfig getTheme() {
        if (LuckDrawStateHolder.getInstance().hasSingleItem()) {
            // The state is restored on every call, and isSR picks the sr theme over the normal
            // one.
            return LuckDrawState.restoreFromBundle$default(LuckDrawStateHolder.getInstance(), null, 1, null).isSR() ? ONE_SR_THEME : ONE_NORMAL_THEME;
        } else {
            return TEN_THEME;
        }
    }
}

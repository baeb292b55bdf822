/*
 * Holds the prebuilt visual themes for the draw animation and picks one from the shared
 * LuckDrawStateHolder state. A single-item draw gets a normal or an SR variant of
 * AvatarLuckDrawConfig, built from drawables and asset videos. Any other draw gets the ten-draw
 * LuckDrawSimpleItem. All three themes are built once in the static initializer and are only read
 * afterwards.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import com.zaldanex.allclass.lib_voice_ui.R;

/**
 * 抽奖动画的主题配置
 */
public final class LuckDrawConfig {

    public static final LuckDrawConfig INSTANCE = new LuckDrawConfig();


    private static final AvatarLuckDrawConfig ONE_NORMAL_THEME ;

    private static final AvatarLuckDrawConfig ONE_SR_THEME;

    private static final LuckDrawSimpleItem TEN_THEME;

    static {
        // Only the loop video differs from AvatarLuckDrawConfig's defaults, which Java spells out.
        ONE_NORMAL_THEME = new AvatarLuckDrawConfig(R.drawable.luck_draw_one_bg_first,
                R.drawable.luck_draw_one_bg_r,
                "asset:///luck_draw_one_begin_r.mp4",
                R.drawable.luck_draw_one_level_r,
                "asset:///luck_draw_one_flash_r.mp4",
                R.drawable.luck_draw_name_bg,
                R.drawable.bg_luck_draw_box_mark,
                R.drawable.luck_draw_ten_box_bg_r,
                R.drawable.luck_draw_ten_box_bg_sr,
                R.drawable.luck_draw_ten_box_capture,
                R.drawable.luck_draw_ten_box_frame,
                "asset:///luck_draw_ten_box_flip.mp4",
                "asset:///luck_draw_one_loop_r.mp4",
                "已有",
                "点击跳过动画",
                "点击任意空白处返回");
        // Same argument layout as the normal theme, but with the sr background, begin video, level
        // drawable, flash video and loop video.
        ONE_SR_THEME = new AvatarLuckDrawConfig(R.drawable.luck_draw_one_bg_first,
                R.drawable.luck_draw_one_bg_sr,
                "asset:///luck_draw_one_begin_sr.mp4",
                R.drawable.luck_draw_one_level_sr,
                "asset:///luck_draw_one_flash_sr.mp4",
                R.drawable.luck_draw_name_bg,
                R.drawable.bg_luck_draw_box_mark,
                R.drawable.luck_draw_ten_box_bg_r,
                R.drawable.luck_draw_ten_box_bg_sr,
                R.drawable.luck_draw_ten_box_capture,
                R.drawable.luck_draw_ten_box_frame,
                "asset:///luck_draw_ten_box_flip.mp4",
                "asset:///luck_draw_one_loop_sr.mp4",
                "已有",
                "点击跳过动画",
                "点击任意空白处返回");
        // The ten-draw theme takes only five values: its own first background, blur, begin video
        // and flash video. It reuses the single-draw sr level drawable.
        TEN_THEME = new LuckDrawSimpleItem(R.drawable.luck_draw_ten_bg_first,
                R.drawable.luck_draw_ten_blur,
                "asset:///luck_draw_ten_begin.mp4",
                R.drawable.luck_draw_one_level_sr,
                "asset:///luck_draw_ten_flash.mp4");
    }

    private LuckDrawConfig() {
    }

    /**
     * Returning TEN_THEME from this method means LuckDrawSimpleItem is assignable to
     * AvatarLuckDrawConfig. The holder is read on every call, so the result follows whatever item
     * is current at that moment rather than being cached.
     */
    public AvatarLuckDrawConfig getTheme() {
        if (LuckDrawStateHolder.getInstance().hasSingleItem()) {
            // The current item's rarity picks the sr theme over the normal one.
            return LuckDrawStateHolder.getInstance().toDrawType().isSR() ? ONE_SR_THEME : ONE_NORMAL_THEME;
        } else {
            return TEN_THEME;
        }
    }
}

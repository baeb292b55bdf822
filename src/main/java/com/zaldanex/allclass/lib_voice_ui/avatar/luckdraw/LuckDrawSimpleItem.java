/*
 * Builds a luck-draw configuration where only five values vary per item: background, scene
 * background, begin video, level resource and flash video. The other eleven parent arguments are
 * fixed drawables, asset video URIs and prompt strings. The five varying values are also kept in
 * this class's own fields and returned through overriding getters.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import com.zaldanex.allclass.lib_voice_ui.R;

import org.jetbrains.annotations.NotNull;

public final class LuckDrawSimpleItem extends com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw.AvatarLuckDrawConfig {
    private final int backgroundRes;
    private final int sceneBgRes;
    @NotNull
    private final String beginVideo;
    private final int levelRes;
    @NotNull
    private final String flashVideo;

    public LuckDrawSimpleItem(int backgroundRes, int sceneBgRes, @NotNull String beginVideo,
                         int levelRes, @NotNull String flashVideo) {
        // 其余参数取父类默认值 (spelled out, Java has no default arguments)
        super(backgroundRes, sceneBgRes, beginVideo, levelRes, flashVideo,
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
        // The overridden getters below read these fields, so each one must be assigned here.
        this.backgroundRes = backgroundRes;
        this.sceneBgRes = sceneBgRes;
        this.beginVideo = beginVideo;
        this.levelRes = levelRes;
        this.flashVideo = flashVideo;
    }

    /**
     * Each getter returns the constructor argument of the same name.
     */
    @Override @NotNull public String getBeginVideo() { return beginVideo; }
    @Override public int getBackgroundRes() { return backgroundRes; }
    @Override @NotNull public String getFlashVideo() { return flashVideo; }
    @Override public int getSceneBgRes() { return sceneBgRes; }
    @Override public int getLevelRes() { return levelRes; }
}

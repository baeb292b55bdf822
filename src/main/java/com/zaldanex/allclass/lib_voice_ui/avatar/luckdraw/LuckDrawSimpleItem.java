package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import com.zaldanex.allclass.lib_voice_ui.R;

import org.jetbrains.annotations.NotNull;

public final class LuckDrawSimpleItem extends com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw.AvatarLuckDrawConfig {
    private final int rareLevel;
    private final int repeatCount;
    @NotNull
    private final String imageUrl;
    private final int drawCount;
    @NotNull
    private final String description;

    public LuckDrawSimpleItem(int rareLevel, int repeatCount, @NotNull String imageUrl,
                         int drawCount, @NotNull String description) {
        // 其余参数取父类默认值 (spelled out, Java has no default arguments)
        super(rareLevel, repeatCount, imageUrl, drawCount, description,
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
        this.rareLevel = rareLevel;
        this.repeatCount = repeatCount;
        this.imageUrl = imageUrl;
        this.drawCount = drawCount;
        this.description = description;
    }

    /**
     * Each getter returns a constructor argument under another name: the label is imageUrl, the
     * index is rareLevel, the icon URL is description, the position is repeatCount, and the style
     * is drawCount.
     */
    @Override @NotNull public String getLabel() { return imageUrl; }
    @Override public int getIndex() { return rareLevel; }
    @Override @NotNull public String getIconUrl() { return description; }
    @Override public int getPosition() { return repeatCount; }
    @Override public int getStyle() { return drawCount; }
}

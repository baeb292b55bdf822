package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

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
        // 65504 掩码：其余参数取父类默认值
        super(rareLevel, repeatCount, imageUrl, drawCount, description,
                0, 0, 0, 0, 0, 0, null, null, null, null, null, 65504, null);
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

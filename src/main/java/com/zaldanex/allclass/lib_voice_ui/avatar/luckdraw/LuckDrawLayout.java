/*
 * Fits a 375 × 812 dp design canvas onto a host view, then produces layout params and card
 * positions in view pixels. fitToView derives one shared scale and a centring offset for x or y
 * from the view size. The factory methods then divide design lengths by scale and, for most
 * vertically anchored views, add offsetY. Scale and offsets are static, so fitToView (or the
 * setters) must run before the factories and positions are used. The last fitted view applies to
 * every caller. Until then scale is 1 and both offsets are 0.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaldanex.allclass.lib_common.misc.DensityUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 抽奖动画的尺寸设置以及位置调整
 */
public final class LuckDrawLayout {

    public static final LuckDrawLayout INSTANCE = new LuckDrawLayout();

    /**
     * Design canvas size in pixels, computed once at class load. Scale is the ratio of these
     * values to the real view size.
     */
    private static final float DESIGN_WIDTH = DensityUtils.dpToPx(375.0f);
    private static final float DESIGN_HEIGHT = DensityUtils.dpToPx(812.0f);
    /**
     * Card size in design pixels. getCardWidth and getCardHeight divide it by scale.
     */
    private static final float CARD_WIDTH = DensityUtils.dpToPx(78.0f);
    private static final float CARD_HEIGHT = DensityUtils.dpToPx(126.0f);

    // 十张卡片在设计稿中的中心点
    private static final List<PointF> positions = CollectionsKt.mutableListOf(new PointF[]{
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(148), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(48)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(48), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(123)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(148), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(199)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(249), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(122)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(48), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(271)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(149), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(348)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(249), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(272)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(50), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(422)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(148), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(496)),
            new PointF((CARD_WIDTH / 2.0f) + DensityUtils.dpToPx(247), (CARD_HEIGHT / 2.0f) + DensityUtils.dpToPx(422))
    });

    /**
     * Design pixels per view pixel: dividing a design length by this gives view pixels. It stays 1
     * until fitToView or setScale changes it.
     */
    private static float scale = 1.0f;
    /**
     * Shift in view pixels that centres the cropped design. After fitToView at most one of offsetX
     * and offsetY is nonzero, and that one is zero or negative.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;

    private LuckDrawLayout() {
    }

    public static float getScale() {
        return scale;
    }

    public static void setScale(float scale) {
        LuckDrawLayout.scale = scale;
    }

    public static int getCardWidth() {
        // Truncates to int. With 3 px/dp the card is 234 px wide in design, so at scale 1.5 it
        // becomes 156 px.
        return (int) (CARD_WIDTH / scale);
    }

    public static int getCardHeight() {
        return (int) (CARD_HEIGHT / scale);
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static void setOffsetX(int offsetX) {
        LuckDrawLayout.offsetX = offsetX;
    }


    public static int getOffsetY() {
        return offsetY;
    }

    public static void setOffsetY(int offsetY) {
        LuckDrawLayout.offsetY = offsetY;
    }


    public static FrameLayout.LayoutParams createAvatarParams() {
        // A 270 dp square scaled to view pixels. The 295 dp top margin is scaled and then shifted
        // by offsetY so it tracks the cropped design.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (DensityUtils.dpToPx(270) / scale), (int) (DensityUtils.dpToPx(270) / scale));
        layoutParams.topMargin = (int) ((DensityUtils.dpToPx(295) / scale) + offsetY);
        // Horizontal centring makes offsetX unnecessary here.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }


    public static FrameLayout.LayoutParams createBoxParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (DensityUtils.dpToPx(168) / scale), (int) (DensityUtils.dpToPx(122) / scale));
        layoutParams.topMargin = (int) ((DensityUtils.dpToPx(48) / scale) + offsetY);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }


    public static ViewGroup.LayoutParams createFullScreenParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static FrameLayout.LayoutParams createPanelParams() {
        // No gravity or margin is set, so FrameLayout's defaults place it at the top-start; only
        // the size scales.
        return new FrameLayout.LayoutParams((int) (DensityUtils.dpToPx(290) / scale), (int) (DensityUtils.dpToPx(475) / scale));
    }

    public static FrameLayout.LayoutParams createBannerParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (DensityUtils.dpToPx(231) / scale), (int) (DensityUtils.dpToPx(40) / scale));
        layoutParams.topMargin = (int) ((DensityUtils.dpToPx(198) / scale) + offsetY);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createBottomParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // offsetY is added to a bottom margin here. A negative offsetY shrinks the margin, pulling
        // this view toward the bottom edge by the same amount the top-anchored views move toward
        // the top, which matches the even crop.
        layoutParams.bottomMargin = ((int) ((DensityUtils.dpToPx(89) / scale) + offsetY));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createTopCenterParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) ((DensityUtils.dpToPx(270) / scale) + offsetY);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createTopRightParams() {
        // The size is a fixed 32 × 16 dp that ignores scale. Only the margins scale, and no offset
        // is added.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(32), DensityUtils.dpToPx(16));
        layoutParams.topMargin = (int) (DensityUtils.dpToPx(10) / scale);
        layoutParams.rightMargin = (int) (DensityUtils.dpToPx(8) / scale);
        layoutParams.gravity = Gravity.RIGHT;
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createCenterCardParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (DensityUtils.dpToPx(160) / scale), (int) (DensityUtils.dpToPx(190) / scale));
        // Centred, so no offset is applied.
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public static PointF getPosition(int index) {
        // Converts the design centre of card index to view pixels: divide by scale, then add both
        // offsets. Valid indices are 0–9; any other index makes List.get throw
        // IndexOutOfBoundsException. Example for card 0 at 3 px/dp: x is (39 + 148) dp = 561 px,
        // which at scale ≈1.042 becomes about 538.6 px, plus an offsetX of 0.
        return new PointF((positions.get(index).x / scale) + offsetX, (positions.get(index).y / scale) + offsetY);
    }

    public static Rect getCardRect(int index) {
        PointF position = getPosition(index);
        int cardWidth = getCardWidth();
        int cardHeight = getCardHeight();
        float centerX = position.x;
        float halfWidth = cardWidth / 2.0f;
        float centerY = position.y;
        float halfHeight = cardHeight / 2.0f;
        // Each edge is truncated separately, so the rect can be a pixel wider or narrower than
        // getCardWidth.
        return new Rect((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
    }

    public static void fitToView(@NotNull View view) {
        int screenWidth = com.zaldanex.allclass.lib_utils.DensityUtils.getScreenWidth(view.getContext());
        int screenHeight = com.zaldanex.allclass.lib_utils.DensityUtils.getScreenHeight(view.getContext());

        // Falls back to the screen size when the view has no measured width or height yet.
        int viewWidth = view.getWidth() > 0 ? view.getWidth() : screenWidth;
        int viewHeight = view.getHeight() > 0 ? view.getHeight() : screenHeight;

        float scaleW = DESIGN_WIDTH / viewWidth;
        float scaleH = DESIGN_HEIGHT / viewHeight;

        // Takes the smaller of the two ratios, so the design covers the whole view and the
        // overflowing axis is centred with a negative offset. Example at 3 px/dp, where the design
        // is 1125 × 2436 px, on a 1080 × 1920 view: scaleW is about 1.042 and scaleH about 1.269.
        // The else branch sets scale ≈1.042, the design renders about 2338 px tall, and offsetY =
        // -209, cropping roughly 209 px from both the top and the bottom.
        if (scaleW > scaleH) {
            scale = scaleH;
            float renderedWidth = DESIGN_WIDTH / scaleH;
            offsetX = (int) -((renderedWidth - viewWidth) / 2);
            offsetY = 0;
        } else {
            scale = scaleW;
            float renderedHeight = DESIGN_HEIGHT / scaleW;
            offsetX = 0;
            offsetY = (int) -((renderedHeight - viewHeight) / 2);
        }
    }
}

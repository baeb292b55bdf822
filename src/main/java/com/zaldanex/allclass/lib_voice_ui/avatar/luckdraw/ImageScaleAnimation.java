/*
 * Animates an ImageView's scale from 1.0 down to 0.8 over 600 ms, slowing toward the end, with the
 * pivot at the bottom centre. The pivot is taken from the view's size at construction, so a view
 * not yet measured (width and height 0) pivots at its top-left corner.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

/**
 * 【图片缩放动画】
 *
 * 实现从 1.0 缩放至 0.8 的动画效果，锚点在底部中心
 */
public final class ImageScaleAnimation extends PlayCompleteAnimation {

    public ImageScaleAnimation(@NotNull ImageView imageView) {
        super(imageView);
        setDuration(600L);
        setInterpolator(new DecelerateInterpolator());
        imageView.setPivotX((float) imageView.getWidth() / 2.0f);
        imageView.setPivotY((float) imageView.getHeight() / 1.0f);
        startScale = 1.0f;
        endScale = 0.8f;
    }

    private float startScale;
    private float endScale;

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation transformation) {
        // Both axes get the same linear blend each frame: at interpolatedTime 0.5 the scale is 1.0
        // + (0.8 − 1.0) × 0.5 = 0.9.
        getAnimView().setScaleX(
                startScale + ((endScale - startScale) * interpolatedTime));
        getAnimView().setScaleY(
                startScale + ((endScale - startScale) * interpolatedTime));
    }
}

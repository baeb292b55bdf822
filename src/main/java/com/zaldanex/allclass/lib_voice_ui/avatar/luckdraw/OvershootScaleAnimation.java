/*
 * Stretches a view vertically from scale 0 to 1 over 1200 ms with an overshoot, so it briefly
 * exceeds full height before settling.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class OvershootScaleAnimation extends PlayCompleteAnimation {
    private float endScale = 1;
    /**
     * Left at 0, so the view grows from nothing. Only scaleY changes; scaleX is left as it was.
     */
    private float startScale;

    {
        setDuration(1200);
        setInterpolator(new OvershootInterpolator());
    }

    public OvershootScaleAnimation(@NotNull View view) {
        super(view);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        getAnimView().setScaleY(startScale + (endScale - startScale) * interpolatedTime);
    }
}

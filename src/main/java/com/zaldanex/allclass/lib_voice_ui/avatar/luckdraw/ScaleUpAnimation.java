/*
 * Scales a view uniformly on both axes from 0 to 1 over 1200 ms.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.View;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class ScaleUpAnimation extends PlayCompleteAnimation {
    private float endScale = 1;
    private float startScale;

    {
        setDuration(1200);
    }

    public ScaleUpAnimation(@NotNull View view) {
        super(view);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        // The same linear blend on both axes keeps the aspect ratio; interpolatedTime 0.25 gives
        // scale 0.25 in both x and y.
        getAnimView().setScaleX(startScale + (endScale - startScale) * interpolatedTime);
        getAnimView().setScaleY(startScale + (endScale - startScale) * interpolatedTime);
    }
}

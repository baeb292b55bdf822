/*
 * Fades a view's alpha between 0.4 and 1.0 in an endless loop that runs up and back down, 500 ms
 * each way.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class BlinkAnimation extends PlayCompleteAnimation {
    {
        setDuration(500);
        setRepeatCount(Animation.INFINITE);
        setRepeatMode(Animation.REVERSE);
    }

    public BlinkAnimation(@NotNull View view) {
        super(view);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        // Maps interpolatedTime 0→1 onto alpha 0.4→1.0 (0.5 gives 0.7), writing it straight onto
        // the view rather than into t.
        getAnimView().setAlpha(0.4f + 0.6f * interpolatedTime);
    }
}

/*
 * Chain step that, over 200 ms, takes its view's current alpha and vertical translation down to
 * zero together, so the view fades out while sliding back to its laid-out position.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FadeSlideEffect extends ChainedAnimation {

    private float[] startValues = new float[2];

    /**
     * @param view The view that will be animated as a result of the animation
     */
    public FadeSlideEffect(@NotNull View view) {
        super(view);

        setDuration(200);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @Nullable Transformation t) {
        View view = getView();
        // The starting values are read on the first frame. For example, alpha 0.8 and translationY
        // 40 become alpha 0.4 and translationY 20 at t=0.5.
        if (interpolatedTime <= 0) {
            startValues[0] = view.getAlpha();
            startValues[1] = view.getTranslationY();
        }

        view.setAlpha(startValues[0] * (1 - interpolatedTime));
        view.setTranslationY(startValues[1] * (1 - interpolatedTime));
    }
}

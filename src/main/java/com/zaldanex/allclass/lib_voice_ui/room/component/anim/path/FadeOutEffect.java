/*
 * Chain step that fades its view from full opacity to transparent over 400 ms with acceleration.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class FadeOutEffect extends ChainedAnimation {
    /**
     * @param view The view that will be animated as a result of the animation
     */
    public FadeOutEffect(@NotNull View view) {
        super(view);
        setDuration(400);
        setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        getView().setAlpha(1 * (1 - interpolatedTime));
    }

    @Override
    public void onAnimationEnd(@NotNull Animation animation) {
        super.onAnimationEnd(animation);
        // Runs after the base class has started any next step and run the end action, then puts
        // the view back to fully opaque.
        getView().setAlpha(1f);
    }
}

/*
 * Chain step that blinks its view: alpha goes from 1 to 0 over 285 ms, then back, for eight passes
 * in all (one run plus seven repeats), about 2.28 s. With REVERSE mode, the eighth pass runs
 * backward and ends at alpha 1.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class PulseEffect extends ChainedAnimation {

    /**
     * @param view The view that will be animated as a result of the animation
     */
    public PulseEffect(@NotNull View view) {
        super(view);

        setDuration(285);
        setInterpolator(new DecelerateInterpolator());
        setRepeatCount(7);
        setRepeatMode(Animation.REVERSE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        getView().setAlpha(1 * (1 - interpolatedTime));
    }
}

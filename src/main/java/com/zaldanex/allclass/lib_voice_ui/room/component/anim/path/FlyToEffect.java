/*
 * Chain step that moves its view from its layout position by the path's start-to-end offset over
 * 600 ms while growing it. OvershootInterpolator with tension 0.8 lets interpolatedTime pass 1
 * briefly, so the view goes a little beyond the target, and past scale 1.5, before settling.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public final class FlyToEffect extends ChainedAnimation {

    private final PathPoint path;

    /**
     * @param view The view that will be animated as a result of the animation
     */
    public FlyToEffect(@NotNull
                               View view, @NotNull PathPoint path) {
        super(view);
        this.path = path;

        setDuration(600);
        setInterpolator(new OvershootInterpolator(0.8f));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        View view = getView();

        // Scale runs from 1 at t=0 to 1.5 at t=1; for example, t=0.4 gives 1.2.
        float s = 1 + interpolatedTime * (1.5f - 1);
        view.setScaleX(s);
        view.setScaleY(s);

        // Sets translation directly rather than adding to any earlier translation; for example,
        // start (100,200) and end (40,50) give (-60,-150) at t=1.
        view.setTranslationX((path.getEndPoint().x - path.getStartPoint().x) * interpolatedTime);
        view.setTranslationY((path.getEndPoint().y - path.getStartPoint().y) * interpolatedTime);
    }
}

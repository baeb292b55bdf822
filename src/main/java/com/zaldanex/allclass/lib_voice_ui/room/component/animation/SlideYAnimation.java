/*
 * Slides a view vertically over 200 ms and reports the direction to a callback when the slide
 * starts and when it ends. A positive direction moves the view from translation 0 up by that many
 * pixels. Zero or a negative value brings it from its current translation back to 0. Both
 * callbacks pass the same Boolean, true for a positive direction, so the argument alone does not
 * tell start from end.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SlideYAnimation extends Animation implements Animation.AnimationListener {
    private final View view;
    private final Function1<Boolean, Unit> callback;
    private float startTranslationY;
    private int direction;

    public SlideYAnimation(@NotNull View view, @NotNull Function1<? super Boolean, Unit> callback) {

        this.view = view;
        this.callback = (Function1<Boolean, Unit>) callback;
        this.setDuration(200);
        this.setInterpolator(new DecelerateInterpolator());
    }

    public final void start(int direction) {
        this.direction = direction;
        // For a positive direction the stored start is 0 and is not read, because that branch of
        // applyTransformation ignores it and the view jumps to translation 0 on the first frame.
        this.startTranslationY = direction <= 0 ? this.view.getTranslationY() : 0f;
        this.setAnimationListener(this);
        this.view.startAnimation(this);
    }

    protected void applyTransformation(float interpolatedTime, @Nullable Transformation t) {
        // For example, direction 120 at t=0.5 gives -60. Direction 0 with a current translation of
        // -120 also gives -60 at t=0.5, on its way back to 0.
        this.view.setTranslationY(this.direction <= 0
                ? this.startTranslationY * (1 - interpolatedTime)
                : (-this.direction) * interpolatedTime);
    }

    public void onAnimationStart(@Nullable Animation animation) {
        // Fires as the slide begins, before any frame has moved the view.
        this.callback.invoke(this.direction > 0);
    }

    public void onAnimationEnd(@Nullable Animation animation) {
        this.view.clearAnimation();
        this.callback.invoke(this.direction > 0);
    }

    public void onAnimationRepeat(@Nullable Animation animation) {
    }
}

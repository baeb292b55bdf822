/*
 * Rocks a view between -6° and 6° in linear 50 ms swings that repeat back and forth. When the
 * animation ends it clears the animation, resets the rotation to 0 and invokes the completion
 * callback.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShakeRotateAnimation extends PlayCompleteAnimation {
    private final int startRotation = -6;
    private final int endRotation = 6;

    {
        setDuration(50);
        setInterpolator(new LinearInterpolator());
        // Twenty repeats after the first run make 21 swings of 50 ms each, about 1050 ms in total.
        setRepeatCount(20);
        setRepeatMode(Animation.REVERSE);
    }

    public ShakeRotateAnimation(@NotNull ImageView view, @NotNull Function0<Unit> function) {
        super(view, function);
        // Puts the pivot at the bottom centre, using the view's size at construction. If the view
        // is not yet laid out, its size is 0 and the pivot falls at the top-left.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 1f);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @Nullable Transformation transformation) {
        // Linear blend from -6 to 6 degrees: interpolatedTime 0.5 gives 0°, and REVERSE swings it
        // back.
        getAnimView().setRotation(startRotation + (endRotation - startRotation) * interpolatedTime);
    }

    @Override
    public void onAnimationEnd(@Nullable Animation animation) {
        // Rotation was written directly to the view, so without this reset the view would stay
        // tilted at the last swing's angle.
        getAnimView().clearAnimation();
        getAnimView().setRotation(0);
        getPlayComplete().invoke();
    }

}

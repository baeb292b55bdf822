/*
 * Widens a view horizontally from zero to full width in 300 ms, and makes the view visible when
 * the animation starts.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zaldanex.allclass.lib_common.misc.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScaleInAnimation extends PlayCompleteAnimation {

    {
        setDuration(300);
    }

    public ScaleInAnimation(@NotNull View view, @NotNull Function0<Unit> function) {
        super(view, function);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        // interpolatedTime is used directly as scaleX, so only the width changes, rising from 0 to
        // 1.
        getAnimView().setScaleX(interpolatedTime);
    }

    @Override
    public void onAnimationStart(@Nullable Animation animation) {
        // Makes the view visible at the start, so the growth is seen from zero width.
        ViewUtilsKt.setVisible$default(getAnimView(), true, false, 2, null);
    }
}

/*
 * Lifts a view up by as much as 200 dp and brings it back down within one second.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.animation.CycleInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.zaldanex.allclass.lib_common.misc.DensityUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class TranslateShakeAnimation extends PlayCompleteAnimation {
    private float travelDistance;

    {
        setDuration(1000);
        setInterpolator(new CycleInterpolator(0.5f));
        travelDistance = DensityUtils.dpToPx(200f);
    }

    public TranslateShakeAnimation(@NotNull ImageView boxView, @NotNull kotlin.jvm.functions.Function0<Unit> function0) {
        super(boxView, function0);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, @NotNull Transformation t) {
        // CycleInterpolator(0.5f) turns time t into sin(π·t). The view therefore reaches
        // -travelDistance at 500 ms and returns to 0 at 1000 ms. A negative translationY moves the
        // view up.
        getAnimView().setTranslationY(-travelDistance * interpolatedTime);
    }
}

package com.zaldanex.allclass.lib_voice_ui.room.component.anim.path;

import android.view.View;
import android.view.animation.CycleInterpolator;

import org.jetbrains.annotations.NotNull;

public final class ShakeEffect extends ChainedAnimation {

    private float amplitude;

    /**
     * @param view The view that will be animated as a result of the animation
     */
    public ShakeEffect(@NotNull View view) {
        super(view);

        setDuration(400);
        // CycleInterpolator(0.5f) maps time to sin(π·t), rising from 0 to 1 at mid-run and falling
        // back to 0.
        setInterpolator(new CycleInterpolator(0.5f));
    }
}

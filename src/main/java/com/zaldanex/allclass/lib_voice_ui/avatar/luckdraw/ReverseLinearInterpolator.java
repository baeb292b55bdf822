/*
 * Runs a linear animation backwards: input 0 maps to 1, 0.25 to 0.75, and 1 to 0.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.animation.LinearInterpolator;

public final class ReverseLinearInterpolator extends LinearInterpolator {

    @Override
    public float getInterpolation(float input) {
        return Math.abs(1.0f - input);
    }
}

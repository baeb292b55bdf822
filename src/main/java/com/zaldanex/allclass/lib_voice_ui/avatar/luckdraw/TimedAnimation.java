/*
 * Passes a view and callback to PlayCompleteAnimation and sets only a duration equal to delay,
 * with no visual change of its own.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class TimedAnimation extends PlayCompleteAnimation {

    public TimedAnimation(@NotNull View view, long delay, @NotNull Function0<Unit> function) {
        super(view, function);
        setDuration(delay);
    }

}

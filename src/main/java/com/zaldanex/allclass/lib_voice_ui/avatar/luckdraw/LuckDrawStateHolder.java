/*
 * Keeps one process-wide LuckDrawState in a static field created when the class loads, so every
 * caller of getInstance shares and changes the same state; restore reloads it from a saved Bundle.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.luckdraw;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 持有全局唯一的 {@link LuckDrawState}。
 */
public final class LuckDrawStateHolder {

    @NotNull
    private static final LuckDrawState instance = new LuckDrawState();

    @NotNull
    public static LuckDrawState getInstance() {
        return instance;
    }

    public static void restore(@Nullable Bundle savedInstanceState) {
        instance.restoreFromBundle(savedInstanceState);
    }
}

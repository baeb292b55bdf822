/*
 * Wraps an animation backend so a positive loop count replaces the one it reports. Zero or a
 * negative value falls back to the wrapped backend's own count.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import androidx.annotation.NonNull;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;

/**
 * 用于更改加载gif的执行次数
 */
public class LoopCountOverrideBackend extends AnimationBackendDelegate {
    private int mLoopCount;

    public LoopCountOverrideBackend(@NonNull AnimationBackend backend, int loopCount) {
        super(backend);
        mLoopCount = loopCount;
    }

    @Override
    public int getLoopCount() {
        return mLoopCount <= 0 ? super.getLoopCount() : mLoopCount;
    }
}

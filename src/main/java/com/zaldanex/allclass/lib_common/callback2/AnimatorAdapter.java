/*
 * Implements every Animator.AnimatorListener callback as an empty method, so a subclass overrides
 * only the events it needs; each callback accepts a null Animator.
 */
package com.zaldanex.allclass.lib_common.callback2;

import android.animation.Animator;

import org.jetbrains.annotations.Nullable;

public class AnimatorAdapter implements Animator.AnimatorListener {
    public void onAnimationCancel(@Nullable Animator animator) {
    }

    public void onAnimationEnd(@Nullable Animator animator) {
    }

    public void onAnimationRepeat(@Nullable Animator animator) {
    }

    public void onAnimationStart(@Nullable Animator animator) {
    }
}

/*
 * Runs a 400 ms alpha animation on a view. fadeOut stops any current animation first, so each call
 * restarts from the beginning.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FadeOutAnimation extends Animation {
      private final View view;
      private float startAlpha;
      private float endAlpha;

      public FadeOutAnimation(@NotNull View view) {
            this.view = view;
            // startAlpha stays 0 and endAlpha is 1, so each frame moves alpha from 0 up to 1. With
            // AccelerateInterpolator, half the duration gives interpolatedTime 0.25 and so alpha
            // 0.25.
            this.endAlpha = 1f;
            this.setDuration(400L);
            this.setInterpolator(new AccelerateInterpolator());
      }

      public final void fadeOut() {
            this.stopAnimation();
            this.view.startAnimation(this);
      }

      protected void applyTransformation(float interpolatedTime, @Nullable Transformation t) {
            this.view.setAlpha(this.startAlpha + (this.endAlpha - this.startAlpha) * interpolatedTime);
      }

      public final void stopAnimation() {
            this.view.clearAnimation();
      }
}

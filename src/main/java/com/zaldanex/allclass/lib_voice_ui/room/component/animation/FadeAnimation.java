/*
 * Fades a view in or out over 200 ms, setting the view's own alpha each frame rather than using
 * the Transformation. fade picks the direction and restarts from fully transparent or fully
 * opaque, so a fade begun mid-way first jumps to its start value. finish stops it and leaves the
 * view opaque.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FadeAnimation extends Animation {
      private final View view;
      private boolean visible;
      private float startAlpha;
      private float endAlpha;

      public FadeAnimation(@NotNull View view) {
            this.view = view;
            this.visible = true;
            this.setDuration(200L);
            this.setInterpolator(new AccelerateDecelerateInterpolator());
      }

      public final void fade(boolean visible) {
            this.visible = visible;
            // For example, fade(false) runs alpha from 1 to 0, giving 0.75 at interpolatedTime
            // 0.25.
            this.startAlpha = visible ? 0f : 1f;
            this.endAlpha = visible ? 1f : 0f;
            // Drops any animation running on the view before this one restarts from its first
            // frame.
            this.view.clearAnimation();
            this.view.startAnimation(this);
      }

      protected void applyTransformation(float interpolatedTime, @Nullable Transformation t) {
            this.view.setAlpha(this.startAlpha + (this.endAlpha - this.startAlpha) * interpolatedTime);
      }

      public final void finish() {
            this.view.clearAnimation();
            this.view.setAlpha(1f);
      }
}

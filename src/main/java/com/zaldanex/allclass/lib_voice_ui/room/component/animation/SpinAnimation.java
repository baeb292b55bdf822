/*
 * Spins a view continuously at constant speed, one full turn every 3 s, by setting its rotation
 * each frame. A repeat count of -1 keeps it going until stopSpin detaches it.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SpinAnimation extends Animation {
      private final View view;
      private float startRotation;

      public SpinAnimation(@NotNull View view) {
            this.view = view;
            this.setDuration(3000L);
            this.setInterpolator(new LinearInterpolator());
            this.setRepeatCount(-1);
      }

      public final void spin() {
            this.view.startAnimation(this);
      }

      protected void applyTransformation(float interpolatedTime, @Nullable Transformation t) {
            // Captured on each cycle's first frame, so each turn builds on the angle where the
            // last one ended, and the rotation value keeps growing past 360.
            if (interpolatedTime == 0f) {
                  this.startRotation = this.view.getRotation();
            }

            this.view.setRotation(this.startRotation + 360f * interpolatedTime);
      }

      public final void stopSpin() {
            // Because rotation is set on the view itself, the view keeps whatever angle it had
            // reached when the animation is cleared.
            this.view.clearAnimation();
      }
}

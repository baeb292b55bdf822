/*
 * Moves a view to an absolute position over 200 ms with deceleration, setting its x and y each
 * frame. moveTo stores the target and starts the animation, and the first frame reads where the
 * view is then. stop detaches the animation wherever the view has reached.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PositionAnimation extends Animation {
      private final View view;
      private float startX;
      private float startY;
      private float endX;
      private float endY;

      public PositionAnimation(@NotNull View view) {
            this.view = view;
            this.setDuration(200L);
            this.setInterpolator(new DecelerateInterpolator());
      }

      public final void moveTo(float x, float y) {
            this.endX = x;
            this.endY = y;
            // Calling moveTo during a move restarts the animation, whose first frame comes at 0
            // again, so the new move starts from the position reached.
            this.view.startAnimation(this);
      }

      protected void applyTransformation(float interpolatedTime, @Nullable Transformation t) {
            // Captures the position only when interpolatedTime is exactly 0. For example, from
            // (0,0) to (100,50), the view is at (50,25) when interpolatedTime is 0.5.
            if (interpolatedTime == 0f) {
                  this.startX = this.view.getX();
                  this.startY = this.view.getY();
            }

            this.view.setX(this.startX + (this.endX - this.startX) * interpolatedTime);
            this.view.setY(this.startY + (this.endY - this.startY) * interpolatedTime);
      }

      public final void stop() {
            this.view.clearAnimation();
      }
}

/*
 * Tracks whether a view should be shown and animates changes through one FadeAnimation. toggle
 * flips the flag and fades toward the new state; ensureVisible fades in only when the view is
 * hidden; hideImmediately sets alpha 0 without animating. showNow stops any fade and makes the
 * view opaque but leaves the flag unchanged.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.animation;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class VisibilityToggler {
      private final View view;
      private final FadeAnimation fadeAnimation;
      private boolean visible;

      public VisibilityToggler(@NotNull View view) {
            this.view = view;
            this.visible = true;
            this.fadeAnimation = new FadeAnimation(this.view);
      }

      public final void hideImmediately() {
        this.visible = false;
            this.view.setAlpha(0f);
      }

      public final void toggle() {
            // XOR with true negates the flag.
            this.visible = this.visible ^ true;
            this.fadeAnimation.fade(this.visible);
      }

      public final void ensureVisible() {
            if (!this.visible) {
                  this.toggle();
            }

      }

      public final void showNow() {
            this.fadeAnimation.finish();
      }
}

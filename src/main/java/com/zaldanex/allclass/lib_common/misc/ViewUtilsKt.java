/*
 * Helpers for showing, hiding and testing the visibility of Views, and for setting their
 * backgrounds from a Drawable or a resource id. Each helper does nothing when the view is null.
 */
package com.zaldanex.allclass.lib_common.misc;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.Nullable;

public final class ViewUtilsKt {
   // bit 2 of mask means "invisible" was not passed and defaults to false
   public static void setVisible$default(View view, boolean isVisible, boolean invisible, int mask, Object marker) {
      // Any mask without that bit keeps the caller's invisible argument. The marker argument is
      // never read.
      if ((mask & 2) != 0) {
         invisible = false;
      }

      setVisible(view, isVisible, invisible);
   }

   /**
    * Uses VISIBLE (0) when isVisible is true. Otherwise it uses INVISIBLE (4) if invisible is
    * true, which keeps the view's layout space, or GONE (8) if not.
    */
   public static final void setVisible(@Nullable View view, boolean isVisible, boolean invisible) {
      if (view != null) {
         byte visibility;
         if (isVisible) {
            visibility = 0;
         } else if (invisible) {
            visibility = 4;
         } else {
            visibility = 8;
         }

         view.setVisibility(visibility);
      }

   }

   /**
    * Only VISIBLE counts. A null, INVISIBLE or GONE view reports false, and the visibility of its
    * parents is not checked.
    */
   public static final boolean isVisible(@Nullable View view) {
      boolean visible;
      if (view != null && view.getVisibility() == 0) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   public static final void setBackgroundResource(@Nullable View view, int resId) {
      // failures while resolving the drawable are ignored
      try {
         // A null view produces a null drawable, which setBackground then skips, so nothing
         // changes.
         setBackground(view, view != null ? ContextCompat.getDrawable(view.getContext(), resId) : null);
      } catch (Throwable ignored) {
      }
   }

   public static final void setBackground(@Nullable View view, @Nullable Drawable drawable) {
      // A null drawable leaves the existing background in place, so this method cannot clear a
      // background.
      if (drawable != null && view != null) {
         view.setBackground(drawable);
      }

   }
}

/*
 * Reports whether a Context is an Activity that can still be used. It must be an Activity instance
 * that is neither finishing nor destroyed; any other context, including null, gives false.
 */
package com.zaldanex.allclass.lib_common.misc;

import android.app.Activity;
import android.content.Context;

import org.jetbrains.annotations.Nullable;

public final class ActivityUtilsKt {
   public static final boolean isActivityAlive(@Nullable Context context) {
      Activity activity;
      // An application or service context fails this instanceof check, so it always yields false
      // here.
      if (context instanceof Activity) {
         activity = (Activity)context;
      } else {
         activity = null;
      }

      boolean alive;
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
         alive = true;
      } else {
         alive = false;
      }

      return alive;
   }
}

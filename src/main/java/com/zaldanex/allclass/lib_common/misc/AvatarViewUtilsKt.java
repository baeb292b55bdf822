/*
 * Maps small integer codes to avatar images on an ImageView: a rank badge and a gender icon. Both
 * helpers do nothing when the view is null.
 */
package com.zaldanex.allclass.lib_common.misc;

import android.widget.ImageView;

import com.zaldanex.allclass.lib_common.R;

import org.jetbrains.annotations.Nullable;

public final class AvatarViewUtilsKt {
   /**
    * Rank 3 shows the SR badge and rank 4 the SSR badge. Any other rank, for example 0, hides the
    * view with GONE, because mask 2 makes setVisible$default pass invisible as false.
    */
   public static final void setAvatarRank(@Nullable ImageView view, int rank) {
      if (view != null) {
         if (rank != 3) {
            if (rank != 4) {
               ViewUtilsKt.setVisible$default(view, false, false, 2, null);
            } else {
               ViewUtilsKt.setVisible$default(view, true, false, 2, null);
               view.setImageResource(R.drawable.ic_avatar_rare_ssr);
            }
         } else {
            ViewUtilsKt.setVisible$default(view, true, false, 2, null);
            view.setImageResource(R.drawable.ic_avatar_rare_sr);
         }
      }

   }

   /**
    * Codes 0, 1 and 2 pick the secret, male and female icons. Any other value leaves both the
    * current image and the visibility untouched.
    */
   public static final void setGenderIcon(@Nullable ImageView view, int gender) {
      if (view != null) {
         if (gender != 0) {
            if (gender != 1) {
               if (gender == 2) {
                  view.setImageResource(R.drawable.img_gender_female);
               }
            } else {
               view.setImageResource(R.drawable.img_gender_male);
            }
         } else {
            view.setImageResource(R.drawable.img_gender_secret);
         }
      }

   }
}

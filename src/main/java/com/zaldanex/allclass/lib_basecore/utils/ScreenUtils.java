package com.zaldanex.allclass.lib_basecore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Screen size, navigation bar height and network state. A null context gives 0 or false.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return CommonUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return CommonUtils.getScreenHeight(context);
    }

    /**
     * The platform's navigation bar height in pixels, or 0 where the platform defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

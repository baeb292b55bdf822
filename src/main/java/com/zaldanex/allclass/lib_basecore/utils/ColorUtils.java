/*
 * Turns a hex color string in "0x", "#" or bare form into an ARGB int through Color.parseColor. It
 * returns defaultColor for null, empty or unparseable input.
 */
package com.zaldanex.allclass.lib_basecore.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * <p>Description: 颜色的相关工具类</p>
 */
public class ColorUtils {

    public static int parseColorOrDefault(String colorStr, int defaultColor) {
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                int parseColor;
                // For example, "0x80FF0000" becomes "#80FF0000", and a bare "FF0000" becomes
                // "#FF0000" in the else branch.
                if (colorStr.startsWith("0x")) {
                    parseColor = Color.parseColor(colorStr.replace("0x", "#"));
                } else if (colorStr.startsWith("#")) {
                    parseColor = Color.parseColor(colorStr);
                } else {
                    String temp = "#";
                    temp += colorStr;
                    parseColor = Color.parseColor(temp);
                }
                return parseColor;
            } catch (IllegalArgumentException e) {
                // Malformed input is logged and then falls through to defaultColor.
                e.printStackTrace();
            }
        }
        return defaultColor;
    }

}

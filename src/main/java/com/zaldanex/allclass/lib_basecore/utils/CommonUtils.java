/*
 * Static Android helpers that share no state except one package-name constant: screen and
 * status-bar sizes, installed-app checks, a date-to-label lookup, phone-length checks, AES/CBC
 * decryption and numeric range checks. Each method works on its own, and isWeChatInstalled simply
 * delegates to isAppInstalled. Several methods turn failures into a fallback return value (-1,
 * false or null) instead of throwing.
 */
package com.zaldanex.allclass.lib_basecore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaldanex.allclass.lib_basecore.R;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {

    public static final String weChatPackageName = "com.tencent.mm";

    /**
     * Reads the pixel height of the default display through WindowManager; a null context returns
     * 0 instead of failing.
     */
    public static int getScreenHeight(Context ctx) {
        if (ctx == null)
            return 0;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place, so the fresh DisplayMetrics only holds real values after
        // this call.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Same lookup as getScreenHeight but returns widthPixels, and also returns 0 for a null
     * context.
     */
    public static int getScreenWidth(Context ctx) {
        if (ctx == null)
            return 0;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Returns the status bar height in pixels, or -1 if any step of the reflective lookup throws
     * (class missing, field absent, resource not found); the error is only printed.
     */
    public static int getStatusBarHeight(Context context){
        int result = -1;
        try {
            // 通过反射读取系统内部的状态栏高度资源
            Class<?> c     = Class.forName("com.android.internal.R$dimen");
            Object  obj    = c.newInstance();
            Field   field  = c.getField("status_bar_height");
            // The field value is a resource id, which is then resolved to a pixel size through
            // this app's resources.
            int     x      = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否安装微信
     */
    public static boolean isWeChatInstalled(Context context) {
        // Only an isAppInstalled check for the package held in weChatPackageName.
        return isAppInstalled(context, weChatPackageName);
    }

    /**
     * Maps a "year-month-day" string to one of 13 localized labels: each month has a cutoff day in
     * earBound, days before it take the month's own slot, and later days take the next slot.
     */
    public static String getConstellation(Context cont, String date) {
        if (date == null) {
            return "";
        }
        // Cutoff day per month, with index 0 for January; for example "2000-03-25" gives index 2
        // and cutoff 21, and since 25 ≥ 21 it returns constel[3].
        int[] earBound = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // Thirteen entries because a December date on or after the 22nd uses index 12, one past
        // the twelve months.
        String[] constel = new String[]{
                cont.getResources().getString(R.string.constellation_1),
                cont.getResources().getString(R.string.constellation_2),
                cont.getResources().getString(R.string.constellation_3),
                cont.getResources().getString(R.string.constellation_4),
                cont.getResources().getString(R.string.constellation_5),
                cont.getResources().getString(R.string.constellation_6),
                cont.getResources().getString(R.string.constellation_7),
                cont.getResources().getString(R.string.constellation_8),
                cont.getResources().getString(R.string.constellation_9),
                cont.getResources().getString(R.string.constellation_10),
                cont.getResources().getString(R.string.constellation_11),
                cont.getResources().getString(R.string.constellation_12),
                cont.getResources().getString(R.string.constellation_13)
        };

        String[] strDate = date.split("-");
        // Returns null input as "" and input with fewer than three parts unchanged.
        if (strDate.length < 3) {
            return date;
        }

        // Month and day must be numeric, or parseInt throws NumberFormatException; a month outside
        // 1–12 indexes past earBound.
        int month     = Integer.parseInt(strDate[1]);
        int day       = Integer.parseInt(strDate[2]);
        int index     = (month - 1);
        String result = "";

        if (day < earBound[index]) {
            result = constel[index];
        } else {
            result = constel[index + 1];
        }

        return result;
    }

    /**
     * 检查package存在的方法
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name is reported as not installed before PackageManager is used.
        if (packageName == null || packageName.isEmpty())
            return false;

        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // the next line means the package is installed.
            pm.getApplicationInfo(packageName, 1024);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Checks only the length and, for two codes, the leading digit of the national number; the
     * characters are not checked to be digits.
     */
    public static boolean isValidPhoneNumber(int countryCode, String phoneNumber) {
        boolean isValid = false;
        if (countryCode <= 0 || phoneNumber == null)
            return false;
        int len = phoneNumber.length();
        switch (countryCode) {
            case 86:     // 中国
                isValid = phoneNumber.startsWith("1") && len == 11;
                break;
            case 886:     // 台湾
                // Example: 886 with "0912345678" (leading 0, length 10) is valid; without the
                // leading 0, exactly nine characters are needed.
                isValid = phoneNumber.startsWith("0") ? len == 10 : len == 9;
                break;
            case 81:     // 日本
                isValid = len == 11;
                break;
            case 852:     // 香港
            case 853:     // 澳门
                isValid = len == 8;
                break;
            case 65:     // 新加坡
                isValid = len == 8;
                break;
            case 60:     // 马来西亚
                isValid = len == 9 || len == 10;
                break;
            // Any unlisted positive code accepts 8 or more characters, with no upper bound.
            default:
                // 其他国家
                isValid = len >= 8;
        }
        return isValid;
    }

    /**
     * aes解密
     *
     * @param encrypt    内容
     * @param sSecretKey 密钥
     */
    public static String decryptAes(String encrypt, String sSecretKey, String sIvParameter) {
        // Decrypts Base64 input with AES/CBC/PKCS5Padding and returns null on any failure, such as
        // a wrong key or IV length, bad Base64 or bad padding.
        try {
            // The key bytes come from ASCII encoding and must number 16, 24 or 32 for AES; the IV
            // uses the platform default charset and must be 16 bytes for CBC.
            byte[] raw = sSecretKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(sIvParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted1 = Base64.decode(encrypt, Base64.DEFAULT);
            byte[] original = cipher.doFinal(encrypted1);
            // The decrypted bytes are read as UTF-8.
            String originalString = new String(original, "utf-8");
            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将long值限制在int范围内
     */
    public static long clampToInt(long value) {
        // Keeps the long type but bounds the value to int range, so a later (int) cast loses
        // nothing; for example 3000000000 becomes 2147483647.
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return value;
    }

    /**
     * 校验时间范围是否有效
     */
    public static boolean isValidRange(int totalSec, int epStartSec, int epEndSec) {
        // Requires a positive total and 0 ≤ start < end ≤ total; for example total 100, start 10,
        // end 10 fails because the range must not be empty.
        return totalSec > 0 && epStartSec >= 0 && epStartSec <= totalSec && epEndSec >= 0 && epEndSec <= totalSec && epStartSec < epEndSec;
    }
}

/*
 * Groups fixed integer codes as public static constants: negatives from -100 to -109 with -101
 * absent, small positives, and groups near 100, 1000 and 2000. They are compile-time constants, so
 * code using them copies the values in, and changing one means rebuilding every user.
 */
package com.zaldanex.allclass.lib_common;

public final class AppCodes {
    /**
     * The private constructor blocks outside instantiation, leaving INSTANCE as the only object.
     */
    private AppCodes() {}
    public static final int CODE_NEG_100 = -100;
    public static final int CODE_NEG_102 = -102;
    public static final int CODE_NEG_103 = -103;
    public static final int CODE_NEG_104 = -104;
    public static final int CODE_NEG_105 = -105;
    public static final int CODE_NEG_106 = -106;
    public static final int CODE_NEG_107 = -107;
    public static final int CODE_NEG_108 = -108;
    public static final int CODE_NEG_109 = -109;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_58 = 58;
    public static final int CODE_1000 = 1000;
    public static final int CODE_2000 = 2000;
    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    /**
     * A shared instance for callers that reach the class through an object; the constants are
     * static and need none.
     */
    public static final AppCodes INSTANCE = new AppCodes();
}

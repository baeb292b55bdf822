/*
 * Classifies an int RTC mode value by plain equality: 1 is mode one, 2 is mode two, and any other
 * value, including 0, matches neither.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc;

/**
 * 判断 RTC 方案类型是方案一还是方案二
 */
public final class RtcModeSelector {
    
    public static final RtcModeSelector INSTANCE = new RtcModeSelector();

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    private RtcModeSelector() {
    }
    
    
    public static boolean isModeOne(int rtcSpecific) {
        return RtcModeSelector.MODE_ONE == rtcSpecific;
    }


    public static boolean isModeTwo(int rtcSpecific) {
        return RtcModeSelector.MODE_TWO == rtcSpecific;
    }


}

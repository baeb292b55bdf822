/*
 * Maps each RTCVoiceClient.VolumeType ordinal to a small case number: Auto to 1, VoIp to 2, Media
 * to 3. Any constant not listed keeps Java's array default of 0.
 */
package com.zaldanex.allclass.lib_voice_sdk.rtc.impl;

import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient;

/**
 * VolumeType 的 switch 映射表
 */
public final class VolumeTypeMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[RTCVoiceClient.VolumeType.values().length];

    static {
        $EnumSwitchMapping$0[RTCVoiceClient.VolumeType.Auto.ordinal()] = 1;
        $EnumSwitchMapping$0[RTCVoiceClient.VolumeType.VoIp.ordinal()] = 2;
        $EnumSwitchMapping$0[RTCVoiceClient.VolumeType.Media.ordinal()] = 3;
    }
}

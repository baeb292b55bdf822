// Stand-in for Tencent TRTC's TRTCCloudListener: the callbacks TRTCCloud makes on the main thread; the
// app overrides the ones it needs.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    /** result > 0: milliseconds the entry took; result < 0: error code. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onSwitchRole(int errCode, String errMsg) {
    }

    public void onAudioRouteChanged(int newRoute, int oldRoute) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onSetMixTranscodingConfig(int errCode, String errMsg) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }
}

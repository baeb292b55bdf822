// Stand-in for Tencent TRTC's TRTCCloudDef: the role constants and the parameter classes the app fills
// in (room entry, cloud mix config) or reads (per-user volume).
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    /** Room entry: app, user, signature, numeric room, role, optional CDN stream id. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId = "";
        public String userSig = "";
        public int roomId;
        public int role = TRTCRoleAnchor;
        public String streamId = "";
        public String businessInfo = "";
    }

    /** Cloud mix of the room's audio. */
    public static class TRTCTranscodingConfig {
        public int mode;
        public int appId;
        public int bizId;
        public int audioSampleRate = 48000;
        public int audioBitrate = 64;
        public int audioChannels = 1;
    }

    /** One user's volume, 0..100. */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}

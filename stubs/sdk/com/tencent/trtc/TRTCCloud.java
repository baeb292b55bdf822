// Stand-in for Tencent TRTC's TRTCCloud (the real-time audio room client). There is no TRTC service or
// audio device here: it keeps the room, role, mute, volume, route and BGM state it is given and calls
// its TRTCCloudListener back on the main thread as the service would: enterRoom -> onEnterRoom(ms > 0)
// (or onError + onEnterRoom(< 0) when the entry parameters are incomplete), exitRoom -> onExitRoom(0),
// switchRole -> onSwitchRole(0, ""), setMixTranscodingConfig -> onSetMixTranscodingConfig, and, while
// in the room with volume evaluation on, onUserVoiceVolume every interval with the local user's entry
// (volume 0: nothing is captured). playBGM reads the track's length (MediaMetadataRetriever, on the
// calling thread) and plays it in real time without sound: onBGMStart(0), onBGMProgress as it goes,
// onBGMComplete(0) at the end; a track whose length can't be read gets onBGMStart/onBGMComplete(-3).
package com.tencent.trtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    public interface BGMNotify {
        void onBGMStart(int errCode);

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int errCode);
    }

    public static final int ERR_INVALID_ENTER_PARAMS = -1;
    public static final int ERR_NOT_IN_ROOM = -2;
    public static final int ERR_BGM_OPEN_FAILED = -3;

    private static final String TAG = "TRTCCloud";
    private static final long BGM_PROGRESS_INTERVAL_MS = 500;

    private static TRTCCloud instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile TRTCCloudListener listener;

    private boolean inRoom;
    private int roomId;
    private TRTCCloudDef.TRTCParams enterParams;
    private String localUserId = "";
    private int role = TRTCCloudDef.TRTCRoleAnchor;
    private int scene;
    private boolean localAudioStarted;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private boolean earMonitoring;
    private int playoutVolume = 100;
    private int systemVolumeType;
    private int audioRoute;
    private int volumeEvaluationInterval;
    private int volumeTicker;
    private TRTCCloudDef.TRTCTranscodingConfig mixConfig;
    private final Map<String, String> experimentalSettings = new HashMap<>();

    private String bgmPath;
    private BGMNotify bgmNotify;
    private long bgmDuration;
    private long bgmPosition;
    private long bgmPlayingSince;
    private boolean bgmPaused;
    private int bgmTicker;
    private int bgmVolume = 100;
    private int bgmPublishVolume = 100;
    private int bgmPlayoutVolume = 100;

    private TRTCCloud() {
    }

    /**
     * The context is ignored here, while TRTC's sharedInstance uses it to set up the SDK.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    // ---- room ----

    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int appScene) {
        final long start = SystemClock.elapsedRealtime();
        final String missing = params == null ? "params"
                : params.sdkAppId == 0 ? "sdkAppId"
                : TextUtils.isEmpty(params.userId) ? "userId"
                : TextUtils.isEmpty(params.userSig) ? "userSig"
                : params.roomId == 0 ? "roomId" : null;
        if (missing != null) {
            notifyListener(l -> {
                l.onError(ERR_INVALID_ENTER_PARAMS, "enterRoom: no " + missing, null);
                l.onEnterRoom(ERR_INVALID_ENTER_PARAMS);
            });
            return;
        }
        inRoom = true;
        enterParams = params;
        roomId = params.roomId;
        localUserId = params.userId;
        role = params.role;
        scene = appScene;
        // No remote users exist in this stub, so onRemoteUserEnterRoom, onUserAudioAvailable and
        // onRemoteUserLeaveRoom, which TRTC sends for other users in the room, are never called.
        notifyListener(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        restartVolumeEvaluation();
    }

    public synchronized void exitRoom() {
        if (!inRoom) {
            return;
        }
        inRoom = false;
        mixConfig = null;
        localAudioStarted = false;
        volumeTicker++;
        notifyListener(l -> l.onExitRoom(0));
    }

    public synchronized void switchRole(int newRole) {
        role = newRole;
        notifyListener(l -> l.onSwitchRole(0, ""));
    }

    public synchronized void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        if (!inRoom) {
            notifyListener(l -> l.onSetMixTranscodingConfig(ERR_NOT_IN_ROOM, "not in a room"));
            return;
        }
        mixConfig = config;
        notifyListener(l -> l.onSetMixTranscodingConfig(0, ""));
    }

    /** Takes {"api": name, "params": {...}} and keeps the params under the name. */
    public synchronized void callExperimentalAPI(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String api = json.getString("api");
            JSONObject params = json.optJSONObject("params");
            experimentalSettings.put(api, params == null ? "{}" : params.toString());
        } catch (JSONException e) {
            Log.w(TAG, "callExperimentalAPI: not a {api, params} object: " + jsonStr);
        }
    }

    // ---- local and remote audio ----

    public synchronized void startLocalAudio() {
        localAudioStarted = true;
    }

    public synchronized void stopLocalAudio() {
        localAudioStarted = false;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public synchronized void setAudioPlayoutVolume(int volume) {
        playoutVolume = clamp(volume, 0, 150);
    }

    public synchronized void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    /**
     * The route is only stored, and onAudioRouteChanged is never called, unlike TRTC, which
     * reports route changes to the listener.
     */
    public synchronized void setAudioRoute(int route) {
        audioRoute = route;
    }

    public synchronized void enableAudioEarMonitoring(boolean enable) {
        earMonitoring = enable;
    }

    public synchronized void enableAudioVolumeEvaluation(int intervalMs) {
        volumeEvaluationInterval = intervalMs;
        restartVolumeEvaluation();
    }

    private void restartVolumeEvaluation() {
        final int ticker = ++volumeTicker;
        if (!inRoom || volumeEvaluationInterval <= 0) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
                synchronized (TRTCCloud.this) {
                    if (ticker != volumeTicker || !inRoom) {
                        return;
                    }
                    if (localAudioStarted) {
                        TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
                        local.userId = localUserId;
                        local.volume = 0;
                        volumes.add(local);
                    }
                    mainHandler.postDelayed(this, volumeEvaluationInterval);
                }
                TRTCCloudListener l = listener;
                if (l != null) {
                    l.onUserVoiceVolume(volumes, 0);
                }
            }
        }, volumeEvaluationInterval);
    }

    // ---- background music ----

    public synchronized void playBGM(String path, final BGMNotify notify) {
        stopBGM();
        final long duration = readDurationMs(path);
        if (duration <= 0) {
            if (notify != null) {
                mainHandler.post(() -> {
                    notify.onBGMStart(ERR_BGM_OPEN_FAILED);
                    notify.onBGMComplete(ERR_BGM_OPEN_FAILED);
                });
            }
            return;
        }
        bgmPath = path;
        bgmNotify = notify;
        bgmDuration = duration;
        bgmPosition = 0;
        bgmPaused = false;
        if (notify != null) {
            mainHandler.post(() -> notify.onBGMStart(0));
        }
        scheduleBgmProgress();
    }

    public synchronized void pauseBGM() {
        if (bgmPath == null || bgmPaused) {
            return;
        }
        advanceBgmPosition();
        bgmPaused = true;
        bgmTicker++;
    }

    public synchronized void resumeBGM() {
        if (bgmPath == null || !bgmPaused) {
            return;
        }
        bgmPaused = false;
        scheduleBgmProgress();
    }

    public synchronized void stopBGM() {
        bgmTicker++;
        bgmPath = null;
        bgmNotify = null;
        bgmPosition = 0;
        bgmDuration = 0;
        bgmPaused = false;
    }

    public synchronized void setBGMVolume(int volume) {
        bgmVolume = clamp(volume, 0, 100);
    }

    public synchronized void setBGMPublishVolume(int volume) {
        bgmPublishVolume = clamp(volume, 0, 100);
    }

    public synchronized void setBGMPlayoutVolume(int volume) {
        bgmPlayoutVolume = clamp(volume, 0, 100);
    }

    private void advanceBgmPosition() {
        long now = SystemClock.uptimeMillis();
        bgmPosition = Math.min(bgmDuration, bgmPosition + (now - bgmPlayingSince));
        bgmPlayingSince = now;
    }

    private void scheduleBgmProgress() {
        final int ticker = ++bgmTicker;
        bgmPlayingSince = SystemClock.uptimeMillis();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final BGMNotify notify;
                final long position;
                final long duration;
                final boolean done;
                synchronized (TRTCCloud.this) {
                    if (ticker != bgmTicker || bgmPath == null) {
                        return;
                    }
                    advanceBgmPosition();
                    notify = bgmNotify;
                    position = bgmPosition;
                    duration = bgmDuration;
                    done = position >= duration;
                    if (done) {
                        bgmTicker++;
                        bgmPath = null;
                        bgmNotify = null;
                    } else {
                        mainHandler.postDelayed(this, BGM_PROGRESS_INTERVAL_MS);
                    }
                }
                if (notify != null) {
                    notify.onBGMProgress(position, duration);
                    if (done) {
                        notify.onBGMComplete(0);
                    }
                }
            }
        }, BGM_PROGRESS_INTERVAL_MS);
    }

    private static long readDurationMs(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            Log.w(TAG, "playBGM: can't read " + path, e);
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    // ---- state, for checks ----

    public synchronized boolean isInRoom() {
        return inRoom;
    }

    public synchronized int getRoomId() {
        return roomId;
    }

    /** The parameters of the last room entered, else null. */
    public synchronized TRTCCloudDef.TRTCParams getEnterParams() {
        return enterParams;
    }

    public synchronized int getRole() {
        return role;
    }

    public synchronized boolean isLocalAudioStarted() {
        return localAudioStarted;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized boolean isAllRemoteAudioMuted() {
        return allRemoteAudioMuted;
    }

    /** The BGM being played or paused, else null. */
    public synchronized String getBGMPath() {
        return bgmPath;
    }

    public synchronized boolean isBGMPaused() {
        return bgmPaused;
    }

    public synchronized TRTCCloudDef.TRTCTranscodingConfig getMixTranscodingConfig() {
        return mixConfig;
    }

    // ---- helpers ----

    private interface ListenerCall {
        void call(TRTCCloudListener listener);
    }

    /** Runs the call on the main thread against the listener set at that time. */
    private void notifyListener(final ListenerCall call) {
        mainHandler.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                call.call(l);
            }
        });
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

/*
 * Holds a process-wide voice open status and a visibility flag in static fields. The status starts
 * at -1 and is loaded from VoiceSettings under one key the first time isVoiceOpen or
 * toggleVoiceOpenStatus reads it. Toggling writes the value back and posts a
 * UIEventUpdateHomeVoiceStatus on RxBus. setVoiceOpenStatus overwrites the cached value without
 * saving it, and both getters return the raw fields without loading anything.
 */
package com.zaldanex.allclass.lib_voice_ui.home;

import com.zaldanex.allclass.lib_common.AppLifecycleTracker;
import com.zaldanex.allclass.lib_common.bus.RxBus;
import com.zaldanex.allclass.lib_common.util.VoiceSettings;
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUpdateHomeVoiceStatus;
import com.zaldanex.allclass.lib_voice_ui.youth.YouthMgr;

public final class HomeVoiceManager {

    public static final int VOICE_STATUS_UNSET = -1;

    public static final int VOICE_STATUS_CLOSED = 0;

    public static final int VOICE_STATUS_OPEN = 1;

    private static boolean homeVoiceVisible;

    private static final String KEY_HOME_VOICE_OPEN_STATUS = "homeVoiceOpenStatus";

    public static final HomeVoiceManager INSTANCE = new HomeVoiceManager();

    /**
     * -1 means not yet loaded, so getVoiceOpenStatus returns -1 until isVoiceOpen,
     * toggleVoiceOpenStatus or setVoiceOpenStatus assigns a value.
     */
    private static int voiceOpenStatus = -1;

    private HomeVoiceManager() {
    }

    public static final boolean getHomeVoiceVisible() {
        return homeVoiceVisible;
    }

    public static final int getVoiceOpenStatus() {
        return voiceOpenStatus;
    }

    /**
     * Returns true when the cached status is 0, which is also the value used when storage holds
     * nothing, or when youth mode is on, whatever the status is.
     */
    public static final boolean isVoiceOpen() {
        if (voiceOpenStatus == -1)
            voiceOpenStatus = VoiceSettings.INSTANCE.getInt(AppLifecycleTracker.instance.getContext(), KEY_HOME_VOICE_OPEN_STATUS, 0);

        return voiceOpenStatus == 0 || YouthMgr.Companion.getInstance().isYouthOpen();
    }

    public static final void toggleVoiceOpenStatus() {
        // Unset (-1) or 0 becomes 1, and anything else becomes 0. An unset value is first loaded
        // from storage. The new value is saved before the update event is posted.
        if (voiceOpenStatus == -1)
            voiceOpenStatus = VoiceSettings.INSTANCE.getInt(AppLifecycleTracker.instance.getContext(), KEY_HOME_VOICE_OPEN_STATUS, 0);
        voiceOpenStatus = voiceOpenStatus != -1 && voiceOpenStatus != 0 ? 0 : 1;
        VoiceSettings.INSTANCE.putValue(AppLifecycleTracker.instance.getContext(), KEY_HOME_VOICE_OPEN_STATUS, Integer.valueOf(voiceOpenStatus));
        RxBus.INSTANCE.post(new UIEventUpdateHomeVoiceStatus());
    }

    public static final void setHomeVoiceVisible(boolean visible) {
        homeVoiceVisible = visible;
    }

    public static final void setVoiceOpenStatus(int status) {
        voiceOpenStatus = status;
    }

}

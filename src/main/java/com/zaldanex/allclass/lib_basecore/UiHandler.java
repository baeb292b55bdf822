package com.zaldanex.allclass.lib_basecore;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the main looper, so whatever it runs runs on the UI thread, whichever thread
 * posts it.
 */
public class UiHandler extends Handler {

    public UiHandler() {
        super(Looper.getMainLooper());
    }
}

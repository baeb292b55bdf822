// Stand-in for Tencent Bugly's CrashReport: initCrashReport installs an uncaught-exception handler that
// writes each crash (app id, channel, thread, stack trace) to files/crashreports/ in the app's own
// storage and then hands the crash on to the handler that was there before. Nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashReport {

    private static volatile boolean initialized;
    private static volatile String appId;
    private static volatile String appChannel;
    private static volatile File reportDir;

    private CrashReport() {
    }

    /**
     * isDebug is ignored here, while Bugly uses it to switch on the SDK's debug logging.
     */
    public static synchronized void initCrashReport(Context context, String id, boolean isDebug) {
        appId = id;
        reportDir = new File(context.getApplicationContext() != null
                ? context.getApplicationContext().getFilesDir() : context.getFilesDir(), "crashreports");
        if (initialized) {
            return;
        }
        initialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            writeReport(thread, error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    private static void writeReport(Thread thread, Throwable error) {
        File dir = reportDir;
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("appId: " + appId);
            out.println("channel: " + appChannel);
            out.println("thread: " + thread.getName());
            error.printStackTrace(out);
        } catch (IOException e) {
            Log.w("CrashReport", "could not write crash report", e);
        }
    }
}

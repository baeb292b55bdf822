// Stand-in for the Umeng analytics SDK's MobclickAgent: keeps the events, error reports, the signed-in profile
// and the page collection mode in memory, in the order they were reported. Nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    /** One reported event: its id and attributes (empty for a plain onEvent). */
    public static final class Event {
        public final String id;
        public final Map<String, Object> attributes;

        Event(String id, Map<String, Object> attributes) {
            this.id = id;
            this.attributes = Collections.unmodifiableMap(attributes);
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static final List<String> errors = new ArrayList<>();
    private static volatile PageMode pageMode;
    private static volatile String profileProvider;
    private static volatile String profileId;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, new HashMap<String, Object>());
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record(eventId, map == null ? new HashMap<String, Object>() : new HashMap<>(map));
    }

    public static void onProfileSignIn(String provider, String puid) {
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        profileProvider = provider;
        profileId = puid;
    }

    public static void onProfileSignOff() {
        profileProvider = null;
        profileId = null;
    }

    /** Keeps an error report (message and stack trace as text). */
    public static void reportError(Context context, String error) {
        if (TextUtils.isEmpty(error)) {
            return;
        }
        synchronized (errors) {
            errors.add(error);
        }
    }

    private static void record(String eventId, Map<String, Object> attributes) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        synchronized (events) {
            events.add(new Event(eventId, attributes));
        }
    }

    /** The events reported so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The error reports kept so far, oldest first. */
    public static List<String> getErrors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    public static PageMode getPageCollectionMode() {
        return pageMode;
    }

    /** The signed-in user id, or null when signed off. */
    public static String getProfileId() {
        return profileId;
    }

    public static String getProfileProvider() {
        return profileProvider;
    }
}

// Stand-in for the customer-service SDK behind the app's SupportManager (the app names no SDK): it keeps the
// app key, the signed-in visitor (id, nickname, avatar) and the messages that visitor sent in this process, and
// opens its chat screen (KefuChatActivity). No service agent is reached: messages are kept, never answered.
package com.kefu.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KefuClient {

    private static String appKey;
    private static String visitorId;
    private static String visitorName;
    private static String visitorAvatar;
    private static final List<String> messages = new ArrayList<>();

    private KefuClient() {
    }

    public static synchronized void init(Context context, String key) {
        appKey = key;
    }

    public static synchronized boolean isInitialized() {
        return appKey != null;
    }

    /**
     * A different visitor starts with an empty conversation.
     */
    public static synchronized void setVisitor(String id, String nickname, String avatarUrl) {
        if (id == null || !id.equals(visitorId)) {
            messages.clear();
        }
        visitorId = id;
        visitorName = nickname;
        visitorAvatar = avatarUrl;
    }

    public static synchronized String getVisitorId() {
        return visitorId;
    }

    public static synchronized String getVisitorName() {
        return visitorName;
    }

    public static synchronized String getVisitorAvatar() {
        return visitorAvatar;
    }

    public static synchronized void logout() {
        visitorId = null;
        visitorName = null;
        visitorAvatar = null;
        messages.clear();
    }

    /**
     * Keeps a non-empty message of the current visitor; false when not initialised, no visitor is
     * set or the text is empty.
     */
    public static synchronized boolean send(String text) {
        if (appKey == null || visitorId == null || text == null || text.trim().isEmpty()) {
            return false;
        }
        messages.add(text.trim());
        return true;
    }

    public static synchronized List<String> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    /**
     * Opens the chat screen; nothing opens before init.
     */
    public static void openChat(Context context) {
        if (!isInitialized()) {
            return;
        }
        Intent intent = new Intent(context, KefuChatActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

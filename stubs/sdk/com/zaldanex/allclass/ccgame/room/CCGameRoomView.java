// Stand-in for the CCGame room scene view (a game-engine scene of avatars on a stage, gift piles and
// chat bubbles). It draws nothing: it keeps what it is given (avatars as the JSON the room's view model
// builds, gifts, chat, pictures, background, speaking and snoring users, paused/focused state) and
// reports a tap on the scene to its Callback. After release() it ignores further calls.
package com.zaldanex.allclass.ccgame.room;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CCGameRoomView extends View {

    public interface Callback {
        void onTouchRoomScene();

        void onTouchStageAvatar(String userId);

        void onTouchStandAvatar(String userId);
    }

    public static final class Creator {
        private Creator() {
        }

        /** Makes the scene view and adds it to {@code container}, filling it. */
        public static CCGameRoomView create(Context context, ViewGroup container) {
            CCGameRoomView view = new CCGameRoomView(context);
            if (container != null) {
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return view;
        }
    }

    private static final String TAG = "CCGameRoomView";
    private static final int MAX_KEPT_MESSAGES = 100;

    private Callback callback;
    private final List<JSONObject> standUsers = new ArrayList<>();
    private final List<JSONObject> stageUsers = new ArrayList<>();
    private final List<JSONObject> giftHeap = new ArrayList<>();
    private final List<Pair<String, String>> chats = new ArrayList<>();
    private final List<Pair<String, String>> pictures = new ArrayList<>();
    private JSONObject selfAvatar;
    private List<String> speakingUserIds = Collections.emptyList();
    private String snoringUserId;
    private String backgroundUrl;
    private boolean paused;
    private boolean focused;
    private boolean released;

    public CCGameRoomView(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Avatars standing in the room: a JSON array of avatar objects (uid, name, url, ...). */
    public void syncStandUsers(String avatarsJson) {
        if (!released) {
            replace(standUsers, avatarsJson);
        }
    }

    /** Avatars on the stage (seats): a JSON array of avatar objects. */
    public void syncStageUsers(String avatarsJson) {
        if (!released) {
            replace(stageUsers, avatarsJson);
        }
    }

    /** The current user's own avatar (one JSON avatar object). */
    public void setSelfAvatar(String avatarJson) {
        if (!released) {
            selfAvatar = parseObject(avatarJson);
        }
    }

    /** New look of one avatar (JSON avatar object): replaces the kept avatar with the same uid. */
    public void setTargetAvatar(String avatarJson) {
        JSONObject avatar = parseObject(avatarJson);
        if (released || avatar == null) {
            return;
        }
        String uid = avatar.optString("uid");
        replaceByUid(standUsers, uid, avatar);
        replaceByUid(stageUsers, uid, avatar);
        if (selfAvatar != null && uid.equals(selfAvatar.optString("uid"))) {
            selfAvatar = avatar;
        }
    }

    /** The room's gift piles: a JSON array of gift objects (uid, type, count, urls, ...). */
    public void setupGiftHeap(String giftsJson) {
        if (!released) {
            replace(giftHeap, giftsJson);
        }
    }

    /** One thrown gift (JSON gift object); it lands on the pile. */
    public void presentGift(String giftJson) {
        JSONObject gift = parseObject(giftJson);
        if (!released && gift != null) {
            giftHeap.add(gift);
        }
    }

    /** Clears the piles of gifts of this type. */
    public void clearGiftPool(int type) {
        if (released) {
            return;
        }
        for (int i = giftHeap.size() - 1; i >= 0; i--) {
            if (giftHeap.get(i).optInt("type", Integer.MIN_VALUE) == type) {
                giftHeap.remove(i);
            }
        }
    }

    public void presentChat(String userId, String content) {
        if (!released) {
            keep(chats, Pair.create(userId, content));
        }
    }

    public void presentPicture(String userId, String picture) {
        if (!released) {
            keep(pictures, Pair.create(userId, picture));
        }
    }

    /** Users speaking now, as comma-separated ids. */
    public void onVoiceWave(String userIds) {
        if (released) {
            return;
        }
        List<String> ids = new ArrayList<>();
        if (userIds != null) {
            for (String id : Arrays.asList(userIds.split(","))) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        speakingUserIds = Collections.unmodifiableList(ids);
    }

    public void onRandomSnore(String userId) {
        if (!released) {
            snoringUserId = userId;
        }
    }

    public void setBackground(String url) {
        if (!released) {
            backgroundUrl = url;
        }
    }

    public void focusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Drops everything kept and leaves the container. */
    public void release() {
        released = true;
        callback = null;
        standUsers.clear();
        stageUsers.clear();
        giftHeap.clear();
        chats.clear();
        pictures.clear();
        selfAvatar = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && callback != null && !released) {
            callback.onTouchRoomScene();
        }
        return true;
    }

    // ---- kept state, for checks ----

    public List<JSONObject> getStandUsers() {
        return Collections.unmodifiableList(standUsers);
    }

    public List<JSONObject> getStageUsers() {
        return Collections.unmodifiableList(stageUsers);
    }

    public JSONObject getSelfAvatar() {
        return selfAvatar;
    }

    public List<JSONObject> getGiftHeap() {
        return Collections.unmodifiableList(giftHeap);
    }

    /** (userId, text) of each chat shown, oldest first. */
    public List<Pair<String, String>> getChats() {
        return Collections.unmodifiableList(chats);
    }

    /** (userId, picture) of each picture shown, oldest first. */
    public List<Pair<String, String>> getPictures() {
        return Collections.unmodifiableList(pictures);
    }

    public List<String> getSpeakingUserIds() {
        return speakingUserIds;
    }

    public String getSnoringUserId() {
        return snoringUserId;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isSceneFocused() {
        return focused;
    }

    public boolean isReleased() {
        return released;
    }

    // ---- helpers ----

    private static void replace(List<JSONObject> target, String json) {
        target.clear();
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    target.add(item);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON array: " + json);
        }
    }

    private static JSONObject parseObject(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON object: " + json);
            return null;
        }
    }

    private static void replaceByUid(List<JSONObject> list, String uid, JSONObject avatar) {
        for (int i = 0; i < list.size(); i++) {
            if (uid.equals(list.get(i).optString("uid"))) {
                list.set(i, avatar);
            }
        }
    }

    private static <T> void keep(List<T> list, T item) {
        list.add(item);
        if (list.size() > MAX_KEPT_MESSAGES) {
            list.remove(0);
        }
    }
}

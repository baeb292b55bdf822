/*
 * Backend replacement: part of the stand-in for the app's server (guard groups: who guards which
 * anchor until when, auto-renew flags and the anchor's guard badge), state in memory. Written from
 * the client's calls (shared/survey/net.md §2 C #42–#45; GuardGroupViewModel, GuardGroupFragment,
 * GuardBadgeActivity), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Guard group calls (net.md #42–#45):
 * - voiceapp/guard/my_guard {type}: 1 the anchors the caller guards, 2 the caller's guards; each
 *   row the user with guard_day, is_expire, g_auto, expire_day, guard_style, guard_title,
 *   start_time, expire_time; total counts the live guards, is_set tells whether the caller's
 *   badge is set.
 * - voiceapp/guard/del_gurad {anchor_pfid}: drops the caller's expired guard of that anchor.
 * - voiceapp/guard/operate {anchor_pfid, g_auto}: the auto-renew flag of the caller's guard.
 * - voiceapp/guard/edit {nickname, style}: the anchor's badge, set once, by an anchor with more
 *   than 5 live guards; the name at most 6 wide (a Latin-1 character 1, any other 2), style 0–4.
 *   The anchor's live guards in the anchor's live room then get title_update with the badge.
 * Joining a guard group is paid through the web page subscribe_guard_url; billing never
 * completes here, so guards come only from addGuard (a test's own set-up).
 */
public final class GuardApi {
    public static final int RET_NO_GUARD = 1501;
    public static final int RET_NOT_EXPIRED = 1502;
    public static final int RET_BADGE_SET = 1503;
    public static final int RET_TOO_FEW_GUARDS = 1504;
    public static final int BADGE_MIN_GUARDS = 6;
    public static final int BADGE_MAX_WIDTH = 6;
    public static final int BADGE_STYLES = 5;

    private static final class Guard {
        final String guardian;
        final String anchor;
        final long startedAt;
        volatile long expiresAt;
        volatile int autoRenew;

        Guard(String guardian, String anchor, long startedAt, long expiresAt) {
            this.guardian = guardian;
            this.anchor = anchor;
            this.startedAt = startedAt;
            this.expiresAt = expiresAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    private static final class Badge {
        final String title;
        final int style;

        Badge(String title, int style) {
            this.title = title;
            this.style = style;
        }
    }

    private final BackendServer backend;
    private final UserApi userApi;
    private final UserStore users;
    private final List<Guard> guards = new ArrayList<>();
    private final Map<String, Badge> badges = new LinkedHashMap<>();

    GuardApi(BackendServer backend, UserApi userApi) {
        this.backend = backend;
        this.userApi = userApi;
        this.users = backend.users();
        HttpApi http = backend.http();
        http.route("GET", "voiceapp/guard/my_guard", true, this::myGuard);
        http.route("POST", "voiceapp/guard/del_gurad", true, this::deleteExpired);
        http.route("POST", "voiceapp/guard/operate", true, this::operate);
        http.route("POST", "voiceapp/guard/edit", true, this::editBadge);
    }

    /**
     * guardian guards anchor from now for days (a negative count makes a guard that has already
     * expired); a guard there is already is replaced.
     */
    public synchronized void addGuard(String guardian, String anchor, int days) {
        guards.removeIf(guard -> guard.guardian.equals(guardian) && guard.anchor.equals(anchor));
        long now = System.currentTimeMillis();
        guards.add(new Guard(guardian, anchor, now, now + TimeUnit.DAYS.toMillis(days)));
    }

    /** The anchor's guards whose guard has not expired, the earliest first. */
    public synchronized List<UserStore.User> guardiansOf(String anchor) {
        List<UserStore.User> list = new ArrayList<>();
        for (Guard guard : guards) {
            UserStore.User user = users.get(guard.guardian);
            if (guard.anchor.equals(anchor) && !guard.expired() && user != null) {
                list.add(user);
            }
        }
        return list;
    }

    /** Whether guardian's guard of anchor is live. */
    public synchronized boolean isGuarding(String guardian, String anchor) {
        for (Guard guard : guards) {
            if (guard.guardian.equals(guardian) && guard.anchor.equals(anchor) && !guard.expired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * ManageUserInfo's expire_day of guardian's guard of anchor: 0 none (or expired), 1 joined at
     * most 2 days ago, 2 longer.
     */
    public synchronized int remindDays(String guardian, String anchor) {
        for (Guard guard : guards) {
            if (guard.guardian.equals(guardian) && guard.anchor.equals(anchor) && !guard.expired()) {
                return System.currentTimeMillis() - guard.startedAt <= TimeUnit.DAYS.toMillis(2) ? 1 : 2;
            }
        }
        return 0;
    }

    /** The anchor's badge as a RichTextUIItem {type 2, text, guard_style}, or null when none is set. */
    public synchronized Map<String, Object> badge(String anchor) {
        Badge badge = badges.get(anchor);
        return badge == null ? null : RoomStore.map("type", 2, "text", badge.title, "guard_style", badge.style);
    }

    private synchronized Guard find(String guardian, String anchor) throws HttpApi.ApiException {
        for (Guard guard : guards) {
            if (guard.guardian.equals(guardian) && guard.anchor.equals(anchor)) {
                return guard;
            }
        }
        throw new HttpApi.ApiException(RET_NO_GUARD, "you are not in this guard group");
    }

    private synchronized Object myGuard(HttpApi.Request request) throws HttpApi.ApiException {
        int type = ApiParams.intParam(request, "type");
        if (type != 1 && type != 2) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad type");
        }
        String self = request.user.pfid;
        List<Guard> mine = new ArrayList<>();
        for (Guard guard : guards) {
            if ((type == 1 ? guard.guardian : guard.anchor).equals(self)) {
                mine.add(guard);
            }
        }
        // live guards first, the longest left first
        mine.sort((a, b) -> a.expired() != b.expired() ? (a.expired() ? 1 : -1) : Long.compare(b.expiresAt, a.expiresAt));
        List<Map<String, Object>> list = new ArrayList<>();
        int live = 0;
        for (Guard guard : mine) {
            UserStore.User shown = users.get(type == 1 ? guard.anchor : guard.guardian);
            if (shown == null) {
                continue;
            }
            live += guard.expired() ? 0 : 1;
            list.add(row(guard, shown));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_set", badges.containsKey(self) ? 1 : 0);
        data.put("total", live);
        data.put("list", list);
        return data;
    }

    private Map<String, Object> row(Guard guard, UserStore.User shown) {
        long now = System.currentTimeMillis();
        Badge badge = badges.get(guard.anchor);
        Map<String, Object> row = userApi.profile(shown);
        row.put("guard_day", Math.max(1, TimeUnit.MILLISECONDS.toDays(now - guard.startedAt) + 1));
        row.put("is_expire", guard.expired() ? 1 : 0);
        row.put("g_auto", guard.autoRenew);
        row.put("expire_day", Math.max(0, (guard.expiresAt - now + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1)));
        row.put("guard_style", badge == null ? 0 : badge.style);
        row.put("guard_title", badge == null ? "" : badge.title);
        row.put("start_time", ApiParams.time(guard.startedAt));
        row.put("expire_time", ApiParams.time(guard.expiresAt));
        if (badge != null) {
            Map<String, Object> icon = new LinkedHashMap<>();
            icon.put("type", 2);
            icon.put("text", badge.title);
            icon.put("guard_style", badge.style);
            row.put("user_icon", Collections.singletonList(icon));
        }
        return row;
    }

    private synchronized Object deleteExpired(HttpApi.Request request) throws HttpApi.ApiException {
        Guard guard = find(request.user.pfid, request.required("anchor_pfid"));
        if (!guard.expired()) {
            throw new HttpApi.ApiException(RET_NOT_EXPIRED, "only an expired guard can be removed");
        }
        guards.remove(guard);
        return new HttpApi.Reply(null, "Removed", null);
    }

    private synchronized Object operate(HttpApi.Request request) throws HttpApi.ApiException {
        Guard guard = find(request.user.pfid, request.required("anchor_pfid"));
        int autoRenew = ApiParams.intParam(request, "g_auto");
        if (autoRenew != 0 && autoRenew != 1) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad g_auto");
        }
        guard.autoRenew = autoRenew;
        return new HttpApi.Reply(null, autoRenew == 1 ? "Auto-renew on" : "Auto-renew off", null);
    }

    private Object editBadge(HttpApi.Request request) throws HttpApi.ApiException {
        Object saved = saveBadge(request);
        sendTitles(request.user.pfid);
        return saved;
    }

    /**
     * title_update {title: [the badge]} to each of the anchor's live guards in the anchor's live
     * room: the say_title their chat lines now carry (sent outside this object's lock: the rooms'
     * locks come first).
     */
    private void sendTitles(String anchor) {
        RoomStore.Room room = backend.rooms().liveOf(anchor);
        Map<String, Object> badge = badge(anchor);
        if (room == null || badge == null) {
            return;
        }
        for (UserStore.User guard : guardiansOf(anchor)) {
            backend.roomSockets().sendTo(room, guard.pfid, "title_update",
                    RoomStore.map("title", Collections.singletonList(badge)));
        }
    }

    private synchronized Object saveBadge(HttpApi.Request request) throws HttpApi.ApiException {
        String self = request.user.pfid;
        String title = request.required("nickname");
        int style = ApiParams.intParam(request, "style");
        if (badges.containsKey(self)) {
            throw new HttpApi.ApiException(RET_BADGE_SET, "your guard badge is already set");
        }
        if (guardiansOf(self).size() < BADGE_MIN_GUARDS) {
            throw new HttpApi.ApiException(RET_TOO_FEW_GUARDS,
                    "a guard badge needs at least " + BADGE_MIN_GUARDS + " guards");
        }
        if (width(title) > BADGE_MAX_WIDTH) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "the badge name is too long");
        }
        if (style < 0 || style >= BADGE_STYLES) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad style");
        }
        badges.put(self, new Badge(title, style));
        return new HttpApi.Reply(null, "Guard badge saved", null);
    }

    /** Display width as the badge screen counts it: a Latin-1 character 1, any other 2. */
    private static int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            width += text.codePointAt(i) <= 255 ? 1 : 2;
        }
        return width;
    }
}

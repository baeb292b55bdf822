/*
 * Backend replacement: part of the stand-in for the app's server (the user centre: user pages,
 * the mine page, follows, fans, friends, blacklists, visitors, user search, voice cards, message
 * settings and the update check), state in memory, on 127.0.0.1 only. Written
 * from the client's calls (shared/survey/net.md §2 C and #52, #55, #56; the app's ApiService,
 * UserCenterViewModel, CommFragmentViewModel and their screens), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user centre calls (net.md #28–#41, #36/#52 on one path, and #55/#56, whose follows the
 * lists here and the room side show). #27 (voiceapp/user/edit_info) is AccountApi's profile
 * handler; #46 (a ban from the caller's room for good) is RoomApi's kick_user.
 * - follow_status as the client shows it: 0 none, 1 following, 2 both ways (friends); the follow
 *   call's action: 1 follow, 2 unfollow. The blacklist call's action: 1 add, 0 remove; a blacklist
 *   ends the follows between the two, and nobody follows someone who blacklisted them.
 * - Lists are PageHead pages counted from 1; follows, fans and friends of any user (pfid, default
 *   the caller), the blacklist and visitors of the caller. Opening someone else's page
 *   (home_page) counts as a visit; the visitors of a non-VIP come with the action to the VIP page.
 *   The page's donate_rank: the heads of those who gave the user the most gold in the recorded
 *   gifts, its action the page listing them.
 * - voiceapp/user/sys_setting/set takes either message settings (stranger_msg 0/1,
 *   priv_msg_notify 0 off, 1 all, 2 followed only) or youth mode (young_st, young_pwd: YouthApi).
 * - The update check answers app_update type 0 (no update) unless setAppUpdate configured a
 *   version whose code is above the client's VERSION-CODE header.
 */
public final class UserApi {
    public static final int RET_NO_SUCH_USER = 1401;
    public static final int RET_SELF = 1402;
    public static final int RET_BLOCKED = 1403;
    /** The mine page's settings row (MenuItemInfo type 6). */
    static final int MENU_SETTINGS = 6;
    public static final int VOICE_SAVE = 1;
    public static final int VOICE_DELETE = 2;
    public static final int VOICE_MAX_SECONDS = 60;
    /** Visitors of the last 90 days count as this season's (num_season). */
    public static final long SEASON_MS = 90L * 24 * 3600 * 1000;

    /** An update the server offers (system/app/alert_dialog): type 1 manual, 2 ignorable, 3 forced. */
    public static final class AppUpdate {
        public final int id;
        public final int versionCode;
        public final int type;
        public final String version;
        public final String content;
        public final String url;

        public AppUpdate(int id, int versionCode, int type, String version, String content, String url) {
            this.id = id;
            this.versionCode = versionCode;
            this.type = type;
            this.version = version;
            this.content = content;
            this.url = url;
        }
    }

    private static final class Voice {
        final String url;
        final int seconds;

        Voice(String url, int seconds) {
            this.url = url;
            this.seconds = seconds;
        }
    }

    private final BackendServer backend;
    private final UserStore users;
    private final Relations relations;
    private final Map<String, Voice> voices = new ConcurrentHashMap<>();
    /** pfid -> {stranger_msg, priv_msg_notify} */
    private final Map<String, Map<String, Integer>> settings = new ConcurrentHashMap<>();
    private volatile AppUpdate appUpdate;
    /** pfid -> the VIP end whose lapse remind_dialog told */
    private final Map<String, Long> lapsesTold = new ConcurrentHashMap<>();

    UserApi(BackendServer backend) {
        this.backend = backend;
        this.users = backend.users();
        this.relations = backend.relations();
        HttpApi http = backend.http();
        http.route("GET", "voiceapp/user/home_page", true, this::homePage);
        http.route("POST", "voiceapp/user/my_center", true, this::myCenter);
        http.route("POST", "voiceapp/friend/follow_list", true, request -> userPage(request,
                relations.following(subject(request, "pfid").pfid)));
        http.route("POST", "voiceapp/friend/list", true, request -> userPage(request,
                relations.friends(subject(request, "pfId").pfid)));
        http.route("POST", "voiceapp/friend/fans_list", true, request -> userPage(request,
                relations.followers(subject(request, "pfid").pfid)));
        http.route("POST", "voiceapp/friend/black", true, this::setBlacklist);
        http.route("POST", "voiceapp/friend/black_list", true, request -> userPage(request,
                relations.blacklist(request.user.pfid)));
        http.route("POST", "voiceapp/access/list", true, this::visitors);
        http.route("POST", "voiceapp/user/search", true, this::search);
        http.route("POST", "voiceapp/user/set_voice", true, this::setVoice);
        http.route("GET", "voiceapp/user/sys_setting/get", true, this::getSettings);
        http.route("POST", "voiceapp/user/sys_setting/set", true, this::setSettings);
        http.route("GET", "system/app/remind_dialog", true, this::remindDialog);
        http.route("GET", "system/app/alert_dialog", false, this::alertDialog);
        http.route("POST", "voiceapp/friend/follow", true, this::follow);
        http.route("POST", "voiceapp/friend/follow_status", true, this::followStatus);
        http.route("GET", "h5/rank/donate.html", false, this::donatePage);
    }

    /** Offers an update to clients whose VERSION-CODE is below update.versionCode; null offers none. */
    public void setAppUpdate(AppUpdate update) {
        appUpdate = update;
    }

    // ---- user shapes

    /**
     * The user as UserEntity as others see it (RoomStore.entity: counts of follows, fans and
     * friends, no phone number or wallet) with the count of visitors; profileFor shows the phone
     * and the wallet to their owner.
     */
    Map<String, Object> profile(UserStore.User user) {
        Map<String, Object> entity = backend.rooms().entity(user.pfid);
        entity.put("history_num", relations.visitors(user.pfid).size());
        return entity;
    }

    /**
     * The user as AuthUserEntity seen by viewer: the profile with relation flags (kick_status: a
     * ban from the viewer's room for good) and voice card.
     */
    Map<String, Object> profileFor(UserStore.User user, UserStore.User viewer) {
        Map<String, Object> entity = profile(user);
        if (user == viewer) {
            entity.put("mobile", user.mobile);
            entity.put("gold_balance", user.goldBalance());
            entity.put("cat_food", user.catFood());
        }
        RoomStore.Room own = backend.rooms().ofAnchor(viewer.pfid);
        boolean kicked = false;
        if (own != null) {
            synchronized (own) {
                kicked = own.kickedForever.contains(user.pfid);
            }
        }
        entity.put("inblacklist", relations.isBlocked(viewer.pfid, user.pfid) ? 1 : 0);
        entity.put("follow_status", relations.followStatus(viewer.pfid, user.pfid));
        entity.put("kick_status", kicked ? 1 : 0);
        Voice voice = voices.get(user.pfid);
        Map<String, Object> voiceInfo = new LinkedHashMap<>();
        voiceInfo.put("url", voice == null ? "" : voice.url);
        voiceInfo.put("time", voice == null ? 0 : voice.seconds);
        entity.put("voice_info", voiceInfo);
        return entity;
    }

    /**
     * A list row as UserItemInfoBean seen by viewer; it also carries the keys of the room
     * search's SearchUserInfo (fans_num, live_state, action: the room when live).
     */
    Map<String, Object> item(UserStore.User user, UserStore.User viewer) {
        return item(user, viewer, "live_list");
    }

    Map<String, Object> item(UserStore.User user, UserStore.User viewer, String from) {
        RoomStore.Room live = backend.rooms().liveOf(user.pfid);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("pfid", user.pfid);
        item.put("nickname", user.nickname);
        item.put("headimg", user.headimg);
        item.put("descr", user.descr);
        item.put("follow_status", relations.followStatus(viewer.pfid, user.pfid));
        item.put("inblacklist", relations.isBlocked(viewer.pfid, user.pfid) ? 1 : 0);
        item.put("u_state", live != null ? 1 : 0);
        item.put("text_content", "");
        item.put("u_grade_frame", "");
        item.put("user_icon", Collections.emptyList());
        item.put("fans_num", relations.followers(user.pfid).size());
        item.put("live_state", live != null ? 1 : 0);
        if (live != null) {
            item.put("action", ApiParams.roomAction(live, from));
        }
        return item;
    }

    private UserStore.User user(String pfid) throws HttpApi.ApiException {
        UserStore.User user = users.get(pfid);
        if (user == null) {
            throw new HttpApi.ApiException(RET_NO_SUCH_USER, "no such user");
        }
        return user;
    }

    /** The user the parameter names, or the caller when it is absent. */
    private UserStore.User subject(HttpApi.Request request, String name) throws HttpApi.ApiException {
        String pfid = ApiParams.text(request, name);
        return pfid.isEmpty() ? request.user : user(pfid);
    }

    private Object userPage(HttpApi.Request request, List<String> pfids) throws HttpApi.ApiException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String pfid : pfids) {
            UserStore.User user = users.get(pfid);
            if (user != null) {
                rows.add(item(user, request.user));
            }
        }
        return ApiParams.pageHead(rows, ApiParams.page(request), ApiParams.psize(request));
    }

    // ---- #28 user page, #29 mine

    private Object homePage(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User viewer = request.user;
        UserStore.User user = subject(request, "pfid");
        if (!user.pfid.equals(viewer.pfid)) {
            relations.visit(user.pfid, viewer.pfid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", profileFor(user, viewer));
        RoomStore.Room live = backend.rooms().liveOf(user.pfid);
        if (live != null) {
            data.put("live_action", ApiParams.roomAction(live, "profile"));
        }
        List<String> guardHeads = new ArrayList<>();
        for (UserStore.User guardian : backend.guards().guardiansOf(user.pfid)) {
            guardHeads.add(guardian.headimg);
        }
        Map<String, Object> guardList = new LinkedHashMap<>();
        guardList.put("head_list", guardHeads);
        guardList.put("action", ApiParams.webAction(backend.httpUrl() + "/h5/guard/subscribe.html?anchor_pfid="
                + user.pfid));
        data.put("guard_list", guardList);
        List<String> donorHeads = new ArrayList<>();
        for (Map.Entry<String, Long> donor : backend.rooms().donors(user.pfid)) {
            donorHeads.add(users.get(donor.getKey()).headimg);
        }
        Map<String, Object> donateRank = new LinkedHashMap<>();
        donateRank.put("head_list", donorHeads);
        donateRank.put("action", ApiParams.webAction(backend.httpUrl() + "/h5/rank/donate.html?pfid=" + user.pfid));
        data.put("donate_rank", donateRank);
        return data;
    }

    /** The page of donate_rank's action: who gave the user (pfid) gold gifts and how much, the most first. */
    private Object donatePage(HttpApi.Request request) throws HttpApi.ApiException {
        return backend.rooms().contributorsPage(backend.rooms().donors(user(request.required("pfid")).pfid));
    }

    private Object myCenter(HttpApi.Request request) {
        UserStore.User user = request.user;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", profileFor(user, user));
        List<Map<String, Object>> menuList = new ArrayList<>();
        menuList.add(menu("Daily tasks", 8, ApiParams.action(20, null),
                backend.tasks().claimable(user.pfid) + " reward(s) to claim"));
        menuList.add(menu("VIP", 7, ApiParams.webAction(backend.httpUrl() + "/h5/vip/index.html"),
                user.vipState == 1 ? "Active" : "Not a member"));
        data.put("menu_list", menuList);
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(menu("Recharge", 2, ApiParams.action(19, null),
                String.valueOf((long) user.goldBalance())));
        items.add(menu("My avatars", 0, ApiParams.action(43, null), null));
        items.add(menu("Mystery boxes", 0, ApiParams.action(44, null), null));
        items.add(menu("Guard group", 0, ApiParams.action(21, null), null));
        items.add(menu("Youth mode", 0, ApiParams.action(38, null),
                backend.youth().isOpen(user.pfid) ? "On" : "Off"));
        items.add(menu("Settings", MENU_SETTINGS, ApiParams.action(18, null), null));
        data.put("menu_items", items);
        return data;
    }

    /** A MenuItemInfo {icon, title, action, type, subText}; subText one text item when given. */
    private Map<String, Object> menu(String title, int type, Map<String, Object> action, String subText) {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("icon", backend.httpUrl() + "/files/res/template_" + (type == MENU_SETTINGS ? 2 : 1) + ".png");
        menu.put("title", title);
        menu.put("action", action);
        menu.put("type", type);
        if (subText != null) {
            Map<String, Object> text = new LinkedHashMap<>();
            text.put("type", 1);
            text.put("text", subText);
            text.put("text_cr", "#999999");
            List<Map<String, Object>> sub = new ArrayList<>();
            sub.add(text);
            menu.put("subText", sub);
        }
        return menu;
    }

    // ---- #33 blacklist, #35 visitors

    private Object setBlacklist(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User other = user(request.required("be_pfid"));
        int action = ApiParams.intParam(request, "action");
        if (other.pfid.equals(request.user.pfid)) {
            throw new HttpApi.ApiException(RET_SELF, "you cannot blacklist yourself");
        }
        if (action == 1) {
            relations.block(request.user.pfid, other.pfid);
            return new HttpApi.Reply(null, "Added to your blacklist", null);
        } else if (action == 0) {
            relations.unblock(request.user.pfid, other.pfid);
            return new HttpApi.Reply(null, "Removed from your blacklist", null);
        }
        throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad action");
    }

    /** VisitRecordInfo: a page of visitors (text_content = the visit time) and the day and season counts. */
    private Object visitors(HttpApi.Request request) throws HttpApi.ApiException {
        String owner = request.user.pfid;
        long now = System.currentTimeMillis();
        int day = 0;
        int season = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String pfid : relations.visitors(owner)) {
            UserStore.User visitor = users.get(pfid);
            long at = relations.lastVisit(owner, pfid);
            if (visitor == null || now - at > SEASON_MS) {
                continue;
            }
            season++;
            if (ApiParams.dayOf(at).equals(ApiParams.today())) {
                day++;
            }
            Map<String, Object> row = item(visitor, request.user);
            row.put("text_content", ApiParams.minute(at));
            rows.add(row);
        }
        Map<String, Object> data = ApiParams.pageHead(rows, ApiParams.page(request), ApiParams.psize(request));
        data.put("num_season", season);
        data.put("num_day", day);
        if (request.user.vipState != 1) {
            // the visitors are a VIP's: a non-VIP is sent to the VIP page
            data.put("action", ApiParams.webAction(backend.httpUrl() + "/h5/vip/index.html"));
        }
        return data;
    }

    // ---- #36 / #52 search

    /** keyword: a pfid (exact) or part of a nickname (any case); the pfid match first, then by fans. */
    private Object search(HttpApi.Request request) throws HttpApi.ApiException {
        String keyword = request.required("keyword").toLowerCase(Locale.ROOT);
        List<UserStore.User> found = new ArrayList<>();
        for (UserStore.User user : users.all()) {
            if (user.pfid.equals(keyword) || user.nickname.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(user);
            }
        }
        found.sort((a, b) -> {
            if (a.pfid.equals(keyword) != b.pfid.equals(keyword)) {
                return a.pfid.equals(keyword) ? -1 : 1;
            }
            int byFans = Integer.compare(relations.followers(b.pfid).size(), relations.followers(a.pfid).size());
            return byFans != 0 ? byFans : a.pfid.compareTo(b.pfid);
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (UserStore.User user : found) {
            rows.add(item(user, request.user, "search"));
        }
        return ApiParams.pageHead(rows, ApiParams.page(request), ApiParams.psize(request));
    }

    // ---- #37 voice card

    private Object setVoice(HttpApi.Request request) throws HttpApi.ApiException {
        int action = ApiParams.intParam(request, "action");
        if (action == VOICE_DELETE) {
            voices.remove(request.user.pfid);
            return new HttpApi.Reply(null, "Voice card deleted", null);
        }
        if (action != VOICE_SAVE) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad action");
        }
        String url = request.required("voice");
        int seconds = ApiParams.intParam(request, "time");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad voice address");
        }
        if (seconds < 1 || seconds > VOICE_MAX_SECONDS) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST,
                    "a voice card lasts 1 to " + VOICE_MAX_SECONDS + " seconds");
        }
        voices.put(request.user.pfid, new Voice(url, seconds));
        return new HttpApi.Reply(null, "Voice card saved", null);
    }

    // ---- #38, #39 settings (and #127 on the same path)

    private Map<String, Integer> settingsOf(String pfid) {
        return settings.computeIfAbsent(pfid, k -> {
            Map<String, Integer> values = new ConcurrentHashMap<>();
            values.put("stranger_msg", 1);
            values.put("priv_msg_notify", 1);
            return values;
        });
    }

    /** The user's setting stranger_msg or priv_msg_notify. */
    public int setting(String pfid, String name) {
        return settingsOf(pfid).getOrDefault(name, 0);
    }

    private Object getSettings(HttpApi.Request request) {
        Map<String, Object> data = new LinkedHashMap<>(settingsOf(request.user.pfid));
        data.put("young_st", backend.youth().isOpen(request.user.pfid) ? 1 : 0);
        return data;
    }

    private Object setSettings(HttpApi.Request request) throws HttpApi.ApiException {
        if (request.param("young_st") != null) {
            return backend.youth().setYoungMode(request);
        }
        Map<String, Integer> changes = new LinkedHashMap<>();
        if (request.param("stranger_msg") != null) {
            int value = ApiParams.intParam(request, "stranger_msg");
            if (value != 0 && value != 1) {
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad stranger_msg");
            }
            changes.put("stranger_msg", value);
        }
        if (request.param("priv_msg_notify") != null) {
            int value = ApiParams.intParam(request, "priv_msg_notify");
            if (value < 0 || value > 2) {
                throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad priv_msg_notify");
            }
            changes.put("priv_msg_notify", value);
        }
        if (changes.isEmpty()) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "no setting given");
        }
        settingsOf(request.user.pfid).putAll(changes);
        return new HttpApi.Reply(null, "Settings saved", null);
    }

    // ---- #40, #41 dialogs

    /**
     * AppRemindDialogEntity: once per lapse of the caller's VIP, vip_expire_alert (VipExpiredAlertEntity:
     * status 2 expired, day the days since, the rights, the action to the VIP page); else empty.
     */
    private Object remindDialog(HttpApi.Request request) {
        long end = request.user.vipEndsAt;
        Map<String, Object> data = new LinkedHashMap<>();
        if (end == 0 || end > System.currentTimeMillis()
                || Long.valueOf(end).equals(lapsesTold.put(request.user.pfid, end))) {
            return data;
        }
        List<Map<String, Object>> rights = new ArrayList<>();
        for (String title : new String[]{"Stickers in chat", "Who visited you"}) {
            Map<String, Object> right = new LinkedHashMap<>();
            right.put("title", title);
            right.put("icon", backend.httpUrl() + "/files/res/template_" + (rights.size() + 1) + ".png");
            rights.add(right);
        }
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("status", 2);
        alert.put("day", (System.currentTimeMillis() - end) / (24 * 3600 * 1000L));
        alert.put("list", rights);
        alert.put("action", ApiParams.webAction(backend.httpUrl() + "/h5/vip/index.html"));
        data.put("vip_expire_alert", alert);
        return data;
    }

    private Object alertDialog(HttpApi.Request request) {
        int clientCode;
        try {
            clientCode = Integer.parseInt(request.header("VERSION-CODE") == null ? "0" : request.header("VERSION-CODE").trim());
        } catch (NumberFormatException e) {
            clientCode = 0;
        }
        AppUpdate update = appUpdate;
        Map<String, Object> entity = new LinkedHashMap<>();
        if (update != null && update.versionCode > clientCode) {
            entity.put("id", update.id);
            entity.put("type", update.type);
            entity.put("app_down", 1);
            entity.put("url", update.url);
            entity.put("content", update.content);
            entity.put("version", update.version);
        } else {
            entity.put("id", 0);
            entity.put("type", 0);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("app_update", entity);
        return data;
    }

    // ---- #55, #56 follows

    private Object follow(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User other = user(request.required("be_pfid"));
        int action = ApiParams.intParam(request, "action");
        String self = request.user.pfid;
        if (other.pfid.equals(self)) {
            throw new HttpApi.ApiException(RET_SELF, "you cannot follow yourself");
        }
        if (action == 2) {
            relations.unfollow(self, other.pfid);
            return new HttpApi.Reply(null, "Unfollowed", null);
        }
        if (action != 1) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad action");
        }
        if (relations.isBlocked(other.pfid, self)) {
            throw new HttpApi.ApiException(RET_BLOCKED, "you cannot follow this user");
        }
        if (relations.isBlocked(self, other.pfid)) {
            throw new HttpApi.ApiException(RET_BLOCKED, "remove this user from your blacklist first");
        }
        if (relations.follow(self, other.pfid)) {
            backend.tasks().complete(self, TaskApi.TASK_FOLLOW);
        }
        return new HttpApi.Reply(null, "Followed", null);
    }

    private Object followStatus(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User other = user(request.required("be_pfid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", relations.isFollowing(request.user.pfid, other.pfid) ? 1 : 0);
        return data;
    }
}

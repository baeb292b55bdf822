/*
 * Backend replacement: stands in for the app's server (the live room calls: entering, user
 * cards, follows, online lists, managers, chat mutes, kicks, chat pictures and stickers,
 * pendants, songs, room info edits, income, avatar rooms, end-of-live recommendations), state in
 * memory, on 127.0.0.1 only. Written from the client's calls (shared/survey/net.md §2 F,
 * lib_voice_ui's VoiceRoomApi, RoomRepository, its beans and the room's view models), not from
 * any server source.
 */
package stubs.server;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.server.RoomStore.map;

/**
 * The room calls of net.md §2 F (#53–#66, #81–#96, #104; the follows #55/#56 are UserApi's, the
 * mic calls MicApi's, the red packets RedpacketApi's, #105 is AccountApi's edit_info). Rules:
 * - voiceapp/room/enter {live_id, anchor_pfid}: the room by live_id, else the anchor's; a live
 *   room counts the user in (a kicked user gets RET_KICKED); an ended room answers live_state 0.
 * - Managing: the owner and the room's managers (at most MAX_ADMINS, set by the owner) mute chat,
 *   kick (timed: KICK_MINUTES; forever: action 1, lifted by 2 or 0; without a live_id, as the
 *   user centre's #46 sends it, in the caller's own room) and run seats; a manager cannot act on
 *   the owner or on another manager. Action 1 sets, 2 lifts (admin, mute, kick).
 * - Owner-only: room info, notice (managers too), background, welcome words, income, setup info.
 * - Lists: online users page from 0 (PAGE_SIZE), manager/mute/kick lists page from 1.
 * - Events: room_manager_entrance {state} and admin {type 1, status} to the managed user,
 *   close {reason "kick"} to a kicked one, audiolive_display_notice {notice}, anchor_bgi {url},
 *   room_update_info {user_cnt_p, user_total_p, income_live_rank3} when people come and go,
 *   "say" with op_chat msg_type 2 for chat pictures and stickers, room_hour_rank to the rooms a
 *   gold gift moves on the hour rank.
 * - The room info carries the cat-dog battle's entry (battle), its page a stand-in for the game.
 * Three rooms are open from the start, hosted by the SEED_ANCHORS (who log in by SMS code with
 * the phone numbers given there), so the room calls work before anyone goes live.
 */
public final class RoomApi {
    public static final int RET_NO_ROOM = 1301;
    public static final int RET_NOT_ALLOWED = 1302;
    public static final int RET_KICKED = 1303;
    public static final int RET_MUTED = 1304;
    public static final int RET_TOO_MANY_ADMINS = 1305;
    public static final int RET_NOT_LIVE = 1306;
    public static final int RET_NO_USER = 1307;
    public static final int RET_NOT_IN_ROOM = 1308;
    public static final int RET_NO_SONG = 1309;
    public static final int PAGE_SIZE = 20;
    public static final int KICK_MINUTES = 30;
    public static final int TITLE_MAX = 30;
    public static final int NOTICE_MAX = 200;
    /** The resource (#15) a VIP's entry banner plays. */
    public static final long ENTRY_EFFECT_ID = 21;

    /** nickname, phone (country code and number), title, template type */
    static final String[][] SEED_ANCHORS = {
            {"Luna", "8613900000001", "Late night chat", "8"},
            {"Kai", "8613900000002", "Songs and stories", "8"},
            {"Mio", "8613900000003", "Avatar party", "4"},
    };
    /** song name, artist, seconds (silent WAV files) */
    static final String[][] SONGS = {
            {"Morning Light", "Studio Band", "3"}, {"Quiet River", "Lin Quartet", "4"}, {"City Rain", "Night Owls", "5"},
    };

    private static final class Song {
        final long id;
        final String name;
        final String artist;
        final int seconds;

        Song(long id, String name, String artist, int seconds) {
            this.id = id;
            this.name = name;
            this.artist = artist;
            this.seconds = seconds;
        }
    }

    private final BackendServer backend;
    private final RoomStore rooms;
    private final UserStore users;
    /** pfid -> the user's online songs */
    private final Map<String, List<Song>> songs = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> songFiles = new ConcurrentHashMap<>();
    private final AtomicLong nextSongId = new AtomicLong(1);

    RoomApi(BackendServer backend) {
        this.backend = backend;
        this.rooms = backend.rooms();
        this.users = backend.users();
        backend.common().addResource(ENTRY_EFFECT_ID, 1, 1, "entry_vip", "entry_vip.png",
                CommonApi.png(90, 160, new Color(0xFFB300)));
        HttpApi http = backend.http();
        http.route("GET", "files/room/*", false, this::serveFile);
        http.route("GET", "voiceapp/room/enter", true, this::enter);
        http.route("GET", "h5/rank/contribute.html", false, this::contributorsPage);
        http.route("GET", "h5/battle/index.html", false, request -> battlePage());
        http.route("POST", "voiceapp/user/mini_home", true, this::userCard);
        http.route("POST", "voiceapp/online_user/list", true, this::onlineUsers);
        http.route("POST", "voiceapp/online_user/manage_data", true, this::manageData);
        http.route("GET", "voiceapp/guard/online_info", true, this::guardsOnline);
        http.route("POST", "voiceapp/room/manager/list", true, request -> relationList(request, LIST_ADMINS));
        http.route("POST", "voiceapp/room/manager/set", true, this::setAdmin);
        http.route("POST", "voiceapp/room/manager/mute/set", true, this::setMute);
        http.route("POST", "voiceapp/room/manager/mute/list", true, request -> relationList(request, LIST_MUTED));
        http.route("POST", "voiceapp/room/manager/kick_user", true, this::kickForever);
        http.route("POST", "voiceapp/room/manager/kick_user/list", true, request -> relationList(request, LIST_KICKED));
        http.route("POST", "voiceapp/room/live_kick", true, this::kickTimed);
        http.route("POST", "voiceapp/live/chat_room/say", true, this::sayPicture);
        http.route("POST", "voiceapp/live/chat_room/say_sticker", true, this::saySticker);
        http.route("POST", "voiceapp/emoticon/add", true, this::collectSticker);
        http.route("GET", "voiceapp/pendant/list", true, this::pendants);
        http.route("GET", "voiceapp/bgm/list", true, this::songList);
        http.route("POST", "voiceapp/bgm/del", true, this::deleteSongs);
        http.route("POST", "voiceapp/anchor/live/topic_change", true, this::changeTopic);
        http.route("POST", "voiceapp/anchor/write_notice", true, this::writeNotice);
        http.route("POST", "voiceapp/anchor/bgi/set", true, this::setBackground);
        http.route("POST", "voiceapp/anchor/set_welcome_words", true, this::setWelcomeWords);
        http.route("GET", "voiceapp/anchor/income_live", true, this::liveIncome);
        http.route("GET", "voiceapp/anchor/get_live_receive_gift_list", true, this::incomeRecords);
        http.route("GET", "voiceapp/agent_room/get_room_info", true, this::setupInfo);
        http.route("POST", "voiceapp/agent_room/clear_charm_score", true, this::clearCharm);
        http.route("GET", "voiceapp/avatar_room/get_gift_pile", true, this::giftPile);
        http.route("GET", "voiceapp/avatar_room/loop_online_user_list", true, this::avatarUsers);
        http.route("POST", "voiceapp/close_live/recommend", true, this::recommend);
    }

    /** Opens the SEED_ANCHORS' rooms (once the server has its address, for their pictures). */
    void seedRooms() {
        for (String[] seed : SEED_ANCHORS) {
            UserStore.User anchor = users.createUser(seed[0]);
            anchor.mobile = seed[1];
            anchor.sex = 2;
            anchor.headimg = rooms.image("head_" + anchor.pfid + ".png", 0x26A69A);
            RoomStore.Room room = rooms.open(anchor, seed[2], "", "1", Integer.parseInt(seed[3]));
            BackendServer.log("room " + room.liveId + " \"" + room.title + "\" live, anchor " + anchor.pfid
                    + " (phone " + seed[1] + ")");
        }
    }

    // ---- shared rules

    /** The room named by live_id. */
    RoomStore.Room room(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = rooms.get(ApiParams.text(request, "live_id"));
        if (room == null) {
            throw new HttpApi.ApiException(RET_NO_ROOM, "This room does not exist");
        }
        return room;
    }

    /** The live room named by live_id. */
    RoomStore.Room liveRoom(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        if (!room.isLive()) {
            throw new HttpApi.ApiException(RET_NOT_LIVE, "The live has ended");
        }
        return room;
    }

    static HttpApi.ApiException notAllowed() {
        return new HttpApi.ApiException(RET_NOT_ALLOWED, "You have no permission to do this");
    }

    static void requireOwner(RoomStore.Room room, String pfid) throws HttpApi.ApiException {
        if (!room.isOwner(pfid)) {
            throw notAllowed();
        }
    }

    static void requireManager(RoomStore.Room room, String pfid) throws HttpApi.ApiException {
        if (!room.canManage(pfid)) {
            throw notAllowed();
        }
    }

    /** A manager may act on target: the owner on anyone else, a manager on ordinary users. */
    static void requireAuthorityOver(RoomStore.Room room, String actor, String target) throws HttpApi.ApiException {
        if (!room.canManage(actor) || actor.equals(target) || room.isOwner(target)
                || (!room.isOwner(actor) && room.admins.contains(target))) {
            throw notAllowed();
        }
    }

    UserStore.User user(String pfid) throws HttpApi.ApiException {
        UserStore.User user = users.get(pfid);
        if (user == null) {
            throw new HttpApi.ApiException(RET_NO_USER, "This user does not exist");
        }
        return user;
    }

    private Object serveFile(HttpApi.Request request) {
        String name = request.path.substring("/files/room/".length());
        byte[] bytes = rooms.imageBytes(name);
        if (bytes != null) {
            return new HttpApi.Raw(200, "image/png", bytes);
        }
        if (name.startsWith("song_") && name.endsWith(".wav")) {
            try {
                byte[] song = songFiles.get(Integer.parseInt(name.substring(5, name.length() - 4)));
                if (song != null) {
                    return new HttpApi.Raw(200, "audio/wav", song);
                }
            } catch (NumberFormatException e) {
                // not a song of ours
            }
        }
        return new HttpApi.Raw(404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
    }

    // ---- presence

    /** Counts pfid in (first time in this live: a visitor, one more popularity). Under the room's lock. */
    void arrive(RoomStore.Room room, String pfid) {
        room.present.add(pfid);
        if (room.visitors.add(pfid)) {
            room.popularity++;
        }
    }

    /** "join" to the room (the avatar room also gets avatar_entroom_updateonline), then the counts. */
    void announceArrival(RoomStore.Room room, String pfid) {
        RoomSockets sockets = backend.roomSockets();
        Map<String, Object> join;
        boolean avatarRoom;
        UserStore.User user = users.get(pfid);
        boolean vip = user != null && user.vipState == 1;
        synchronized (room) {
            // a VIP's arrival carries the entry banner: its background and its effect (a resource of the list)
            join = map("op_user", rooms.entity(pfid),
                    "op_info", map("site_icon", "", "room_icon", "", "effect_id", vip ? ENTRY_EFFECT_ID : 0,
                            "show_type", 0, "bgimg", vip ? rooms.image("entry_vip.png", 0xFFB300) : ""),
                    "op_chat", rooms.chat(pfid, rooms.nickname(pfid) + " entered the room"),
                    "room", map("live_id", room.liveId));
            avatarRoom = room.templateType == RoomStore.TEMPLATE_AVATAR;
        }
        sockets.send(room, "join", join);
        if (avatarRoom) {
            sockets.roomEvent(room, "avatar_entroom_updateonline", map("user", rooms.avatarUser(room, pfid)));
        }
        sendCounts(room);
    }

    /** pfid leaves the room: out of the online list, the seat and the mic queue. */
    public void leave(RoomStore.Room room, String pfid) {
        boolean seatFreed;
        boolean applicationDropped;
        synchronized (room) {
            if (!room.present.remove(pfid)) {
                return;
            }
            room.announced.remove(pfid);
            room.invites.remove(pfid);
            applicationDropped = room.applications.remove(pfid) != null;
            RoomStore.Seat seat = room.seatOf(pfid);
            seatFreed = seat != null;
            if (seat != null) {
                seat.pfid = null;
                seat.muted = false;
            }
        }
        BackendServer.log("room " + room.liveId + ": " + pfid + " left");
        if (seatFreed) {
            backend.micApi().sendSeats(room, 2, pfid);
        }
        if (applicationDropped) {
            backend.micApi().sendWaitingCount(room);
        }
        sendCounts(room);
    }

    /** room_update_info {user_cnt_p, user_total_p, income_live_rank3} to the room. */
    void sendCounts(RoomStore.Room room) {
        Map<String, Object> info;
        synchronized (room) {
            info = map("user_cnt_p", room.present.size(), "user_total_p", room.visitors.size(),
                    "income_live_rank3", rooms.rankTop3(room));
        }
        backend.roomSockets().roomEvent(room, "room_update_info", info);
    }

    /** Takes pfid out of the room at once: "close" with the reason to its sockets, then leave. */
    void remove(RoomStore.Room room, String pfid, String reason) {
        backend.roomSockets().close(room, pfid, reason);
        leave(room, pfid);
    }

    /**
     * Ends the live: the room says "close" {reason "end"} to everyone, seats and the online list
     * empty, red packets settle (what is left goes back to the senders). False when it was not live.
     */
    public boolean endLive(RoomStore.Room room) {
        List<String> present;
        synchronized (room) {
            if (!room.isLive()) {
                return false;
            }
            room.liveState = 0;
            room.endedAt = System.currentTimeMillis();
            present = new ArrayList<>(room.present);
        }
        backend.redpacketApi().settleAll(room);
        backend.roomSockets().close(room, null, "end");
        for (String pfid : present) {
            leave(room, pfid);
        }
        BackendServer.log("room " + room.liveId + " ended");
        return true;
    }

    // ---- #53 enter

    private Object enter(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = rooms.get(ApiParams.text(request, "live_id"));
        if (room == null) {
            room = rooms.ofAnchor(ApiParams.text(request, "anchor_pfid"));
        }
        if (room == null) {
            throw new HttpApi.ApiException(RET_NO_ROOM, "This room does not exist");
        }
        String pfid = request.user.pfid;
        synchronized (room) {
            if (room.isLive()) {
                if (room.isKicked(pfid)) {
                    throw new HttpApi.ApiException(RET_KICKED, "You have been removed from this room");
                }
                arrive(room, pfid);
            }
        }
        return anchorInfo(room, request.user);
    }

    /** RoomAnchorInfo: what entering (and going live) answers. */
    public Map<String, Object> anchorInfo(RoomStore.Room room, UserStore.User viewer) {
        synchronized (room) {
            String pfid = viewer.pfid;
            Map<String, Object> anchor = rooms.entity(room.anchorPfid);
            anchor.put("live_state", room.liveState);
            Map<String, Object> user = viewer.entity();
            Map<String, Object> badge = backend.guards().badge(room.anchorPfid);
            user.put("say_title", badge != null && backend.guards().isGuarding(pfid, room.anchorPfid)
                    ? Collections.singletonList(badge) : Collections.emptyList());
            RoomStore.Seat seat = room.seatOf(pfid);
            RoomStore.Seat boss = room.seats.get(RoomStore.POS_BOSS);
            RoomStore.Seat host = room.seats.get(RoomStore.POS_HOST);
            int bossStatus = seat != null && seat.position == RoomStore.POS_BOSS ? 2
                    : room.applications.containsKey(pfid) ? 1 : 0;
            Map<String, Object> linkMic = map("cur_game_step", room.gameStep,
                    "mic_position", room.isLive() ? rooms.seatList(room) : Collections.emptyList(),
                    "avatar_mic_position", room.templateType == RoomStore.TEMPLATE_AVATAR
                            ? rooms.avatarSeatList(room) : Collections.emptyList(),
                    "my_rtc_status", seat == null ? 0 : 1, "my_mute_status", seat != null && seat.muted ? 1 : 0,
                    "mic_boss_status", bossStatus,
                    "mic_boss_info", boss == null ? null : rooms.seatPos(room, boss),
                    "mic_compere_info", host == null ? null : rooms.seatPos(room, host));
            return map("anchor", anchor, "user", user,
                    "income_live_rank3", rooms.rankTop3(room),
                    "hour_rank", hourRank(room),
                    "room", rooms.roomInfo(room),
                    "guard", guardInfo(room, pfid),
                    "link_mic", linkMic,
                    "trtc", rooms.trtc(room, pfid),
                    "red_pay_st", room.giftSenders.contains(pfid) ? 1 : 0,
                    "task", map("icon", "", "count", backend.tasks().claimable(pfid)),
                    "battle", battle(),
                    "relation", map("is_room_sign_anchor", 0, "is_room_manager", room.admins.contains(pfid) ? 1 : 0,
                            "room_mute_status", room.muted.contains(pfid) ? 1 : 0, "loud_mute_status", 0,
                            "all_mute_status", room.allMuted ? 1 : 0,
                            "follow_status", rooms.followState(pfid, room.anchorPfid)));
        }
    }

    /** HourListInfo: the room's place among the live rooms by this live's income. */
    private Map<String, Object> hourRank(RoomStore.Room room) {
        List<RoomStore.Room> ranking = rooms.hourRanking();
        int rank = ranking.indexOf(room) + 1;
        return map("group", 1, "hourrank", rank, "distance", hourGap(ranking, rank), "group_name", "Hourly");
    }

    /** The gap text of the room at rank (from 1) of the ranking: the income to the room above it. */
    private static String hourGap(List<RoomStore.Room> ranking, int rank) {
        return rank > 1 ? (ranking.get(rank - 2).income - ranking.get(rank - 1).income) + " to go" : "";
    }

    /**
     * room_hour_rank {hourrank, asc (places risen), desc (places fallen), msg (the gap), anchor_pfid}
     * to each live room whose hour rank is not the one it had in before.
     */
    void sendHourRanks(List<RoomStore.Room> before) {
        List<RoomStore.Room> ranking = rooms.hourRanking();
        for (int i = 0; i < ranking.size(); i++) {
            RoomStore.Room room = ranking.get(i);
            int was = before.indexOf(room);
            if (was >= 0 && was != i) {
                backend.roomSockets().roomEvent(room, "room_hour_rank", map("hourrank", i + 1,
                        "asc", Math.max(0, was - i), "desc", Math.max(0, i - was), "msg", hourGap(ranking, i + 1),
                        "anchor_pfid", room.anchorPfid));
            }
        }
    }

    /**
     * RoomCatDogInfo: the cat-dog battle's entry for everyone but the owner (the app hides it from
     * the owner), its page the server's stand-in for the game.
     */
    private Map<String, Object> battle() {
        return map("url", rooms.image("battle.png", 0x6D4C41), "open", 1, "limit_grade_id", 0, "limit_grade_lvl", 0,
                "bubble", "The cat-dog battle is on: pick a side!",
                "action", ApiParams.webAction(backend.httpUrl() + "/h5/battle/index.html"));
    }

    /** The battle's page: the game runs on another server, so this page only says so. */
    private static HttpApi.Raw battlePage() {
        return CommonApi.htmlPage("Cat-dog battle", "<h1>Cat-dog battle</h1><p>The battle is a game on another server;"
                + " this page stands in for it here.</p>");
    }

    /**
     * The room's banners (RoomBannerEntity) as the op_info of roombanner: one for each event page
     * the server offers, the home ad's and the hour rank's (route 1).
     */
    Map<String, Object> banners() {
        String self = backend.httpUrl();
        return map("op_info", map("banner", Arrays.asList(
                map("id", 1, "cover", backend.common().fileUrl(CommonApi.HOME_AD),
                        "action", ApiParams.webAction(self + CommonApi.EVENT_PAGE)),
                map("id", 2, "cover", rooms.image("banner_hour_rank.png", 0x3949AB),
                        "action", ApiParams.webAction(self + CommonApi.HOUR_RANK_PAGE)))));
    }

    /** GuardGroupInfo of the room for pfid. */
    private Map<String, Object> guardInfo(RoomStore.Room room, String pfid) {
        GuardApi guards = backend.guards();
        Map<String, Object> badge = guards.badge(room.anchorPfid);
        return map("guard_style", badge == null ? 0 : badge.get("guard_style"),
                "num", guards.guardiansOf(room.anchorPfid).size(),
                "is_guard", guards.isGuarding(pfid, room.anchorPfid) ? 1 : 0,
                "title", badge == null ? rooms.nickname(room.anchorPfid) + "'s family" : badge.get("text"),
                "action", ApiParams.action(21, null));
    }

    // ---- #54–#59 users in the room

    private Object userCard(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User target = user(ApiParams.text(request, "to_pfid"));
        RoomStore.Room room = rooms.get(ApiParams.text(request, "live_id"));
        Map<String, Object> seen = rooms.entity(target.pfid);
        Map<String, Object> user = target.pfid.equals(request.user.pfid) ? target.entity() : seen;
        // one's own card keeps one's phone and wallet, and counts as the others' cards do
        for (String key : Arrays.asList("fans_num", "follow_num", "friend_num", "live_state")) {
            user.put(key, seen.get(key));
        }
        user.put("avatar_op_show", "");
        Map<String, Object> card = map("user", user, "rtc", null,
                "gold_num", backend.giftApi().spentGold(target.pfid), "diamond_num", target.income(),
                "follow_state", rooms.followState(request.user.pfid, target.pfid),
                "vip", map("is_vip", target.vipState,
                        "action", ApiParams.webAction(backend.httpUrl() + "/h5/vip/index.html")),
                "manage_data", null, "guard", null);
        if (room != null) {
            synchronized (room) {
                RoomStore.Seat seat = room.seatOf(target.pfid);
                card.put("rtc", map("mute_status", seat != null && seat.muted ? 1 : 0, "rtc_status", seat == null ? 0 : 1));
                card.put("manage_data", manageAuth(room, target.pfid));
                card.put("guard", guardInfo(room, target.pfid));
            }
        }
        return card;
    }

    /** ManageAuthInfo {total_admin, curadmin, mute_status, is_room_sign_anchor, is_room_manager} of pfid. */
    private static Map<String, Object> manageAuth(RoomStore.Room room, String pfid) {
        return map("total_admin", RoomStore.MAX_ADMINS, "curadmin", room.admins.size(),
                "mute_status", room.muted.contains(pfid) ? 1 : 0, "is_room_sign_anchor", 0,
                "is_room_manager", room.admins.contains(pfid) ? 1 : 0);
    }

    /** ManageUserInfo of pfid in the room. */
    private Map<String, Object> manageUser(RoomStore.Room room, String pfid) {
        Map<String, Object> user = rooms.entity(pfid);
        RoomStore.Seat seat = room.seatOf(pfid);
        Integer applied = room.applications.get(pfid);
        user.put("to_pfid", pfid);
        user.put("mute_status", seat != null && seat.muted ? 1 : 0);
        user.put("expire_day", backend.guards().remindDays(pfid, room.anchorPfid));
        user.put("source", 0);
        user.put("consume_live", room.contributions.getOrDefault(pfid, 0L));
        user.put("guard_day", 0);
        user.put("is_on_mic_boss", seat != null && seat.position == RoomStore.POS_BOSS ? 1 : 0);
        user.put("boss_join", applied != null && applied == RoomStore.POS_BOSS ? 1 : 0);
        user.put("rtc_status", seat == null ? 0 : seat.muted ? 2 : 1);
        user.put("is_in_mic", seat == null ? 0 : 1);
        return user;
    }

    /** ManageUserList {num, list} of the given users. */
    Map<String, Object> manageUserList(RoomStore.Room room, List<String> pfids, int total) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String pfid : pfids) {
            list.add(manageUser(room, pfid));
        }
        return map("num", total, "list", list);
    }

    /** The online users, the owner first; page from 0. */
    private Object onlineUsers(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        int page = Math.max(0, ApiParams.intParam(request, "page", 0));
        synchronized (room) {
            List<String> online = new ArrayList<>(room.present);
            if (online.remove(room.anchorPfid)) {
                online.add(0, room.anchorPfid);
            }
            int from = Math.min(online.size(), page * PAGE_SIZE);
            return manageUserList(room, online.subList(from, Math.min(online.size(), from + PAGE_SIZE)), online.size());
        }
    }

    private Object manageData(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        String target = user(ApiParams.text(request, "to_pfid")).pfid;
        synchronized (room) {
            requireManager(room, request.user.pfid);
            return manageAuth(room, target);
        }
    }

    private Object guardsOnline(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        List<String> guards = new ArrayList<>();
        for (UserStore.User guard : backend.guards().guardiansOf(room.anchorPfid)) {
            guards.add(guard.pfid);
        }
        synchronized (room) {
            List<String> online = new ArrayList<>(room.present);
            online.retainAll(guards);
            Map<String, Object> list = manageUserList(room, online, online.size());
            return map("guard_total", guards.size(), "list", list.get("list"));
        }
    }

    // ---- #60–#66 managers, mutes, kicks

    private static final int LIST_ADMINS = 0;
    private static final int LIST_MUTED = 1;
    private static final int LIST_KICKED = 2;

    /** RelationInfo {relation (1: manager), mute_status, kick_status} of pfid. */
    private static Map<String, Object> relation(RoomStore.Room room, String pfid) {
        return map("relation", room.admins.contains(pfid) ? 1 : 0, "mute_status", room.muted.contains(pfid) ? 1 : 0,
                "kick_status", room.kickedForever.contains(pfid) ? 1 : 0);
    }

    /** The room of anchor_pfid (the caller's own when empty), for its owner and managers. */
    private RoomStore.Room managedRoom(HttpApi.Request request, String anchorPfid) throws HttpApi.ApiException {
        RoomStore.Room room = rooms.ofAnchor(anchorPfid.isEmpty() ? request.user.pfid : anchorPfid);
        if (room == null) {
            throw new HttpApi.ApiException(RET_NO_ROOM, "This room does not exist");
        }
        requireManager(room, request.user.pfid);
        return room;
    }

    private Object relationList(HttpApi.Request request, int which) throws HttpApi.ApiException {
        RoomStore.Room room = managedRoom(request, ApiParams.text(request, "anchor_pfid"));
        synchronized (room) {
            List<String> pfids = new ArrayList<>(which == LIST_ADMINS ? room.admins
                    : which == LIST_MUTED ? room.muted : room.kickedForever);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String pfid : pfids) {
                Map<String, Object> user = rooms.entity(pfid);
                user.put("manage_data", relation(room, pfid));
                list.add(user);
            }
            return which == LIST_ADMINS ? ApiParams.pageHead(list, 1, Math.max(1, list.size()))
                    : ApiParams.pageHead(list, ApiParams.page(request), PAGE_SIZE);
        }
    }

    /** The owner makes to_pfid a manager (action 1) or not (2). */
    private Object setAdmin(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        String target = user(ApiParams.text(request, "to_pfid")).pfid;
        boolean set = ApiParams.intParam(request, "action", 1) == 1;
        Map<String, Object> relation;
        synchronized (room) {
            requireOwner(room, request.user.pfid);
            if (room.isOwner(target)) {
                throw notAllowed();
            }
            if (set && !room.admins.contains(target) && room.admins.size() >= RoomStore.MAX_ADMINS) {
                throw new HttpApi.ApiException(RET_TOO_MANY_ADMINS,
                        "A room has at most " + RoomStore.MAX_ADMINS + " managers");
            }
            if (set) {
                room.admins.add(target);
            } else {
                room.admins.remove(target);
            }
            relation = relation(room, target);
        }
        backend.roomSockets().personEvent(room, target, "room_manager_entrance", map("state", set ? 1 : 0));
        return new HttpApi.Reply(relation, set ? "Set as manager" : "Manager removed", null);
    }

    /** A manager mutes to_pfid's chat (action 1) or lifts it (2). */
    private Object setMute(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        String target = user(ApiParams.text(request, "to_pfid")).pfid;
        boolean mute = ApiParams.intParam(request, "action", 1) == 1;
        Map<String, Object> relation;
        synchronized (room) {
            requireAuthorityOver(room, request.user.pfid, target);
            if (mute) {
                room.muted.add(target);
            } else {
                room.muted.remove(target);
            }
            relation = relation(room, target);
        }
        backend.roomSockets().personEvent(room, target, "admin", map("type", 1, "status", mute ? 1 : 0));
        return new HttpApi.Reply(relation, mute ? "Muted" : "Mute lifted", null);
    }

    /**
     * A manager keeps to_pfid out of the room for good (action 1) or lets them back (2); without
     * a live_id (the user centre), the caller's own room.
     */
    private Object kickForever(HttpApi.Request request) throws HttpApi.ApiException {
        String liveId = ApiParams.text(request, "live_id");
        RoomStore.Room room = liveId.isEmpty() ? rooms.ofAnchor(request.user.pfid) : rooms.get(liveId);
        if (room == null) {
            throw new HttpApi.ApiException(RET_NO_ROOM, "This room does not exist");
        }
        String target = user(ApiParams.text(request, "to_pfid")).pfid;
        boolean kick = ApiParams.intParam(request, "action", 1) == 1;
        Map<String, Object> relation;
        boolean present;
        synchronized (room) {
            requireAuthorityOver(room, request.user.pfid, target);
            if (kick) {
                room.kickedForever.add(target);
            } else {
                room.kickedForever.remove(target);
                room.kickedUntil.remove(target);
            }
            relation = relation(room, target);
            present = room.present.contains(target);
        }
        if (kick && present) {
            remove(room, target, "kick");
        }
        return new HttpApi.Reply(relation, kick ? "Removed from the room for good" : "Allowed back in", null);
    }

    private Object kickTimed(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = liveRoom(request);
        String target = user(ApiParams.text(request, "to_pfid")).pfid;
        synchronized (room) {
            requireAuthorityOver(room, request.user.pfid, target);
            room.kickedUntil.put(target, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(KICK_MINUTES));
        }
        remove(room, target, "kick");
        return new HttpApi.Reply(null, "Removed from the room for " + KICK_MINUTES + " minutes", null);
    }

    // ---- #81–#83 chat pictures and stickers

    /** A present, unmuted user's chat line with one picture (op_chat msg_type 2) to everyone. */
    private Object sayImage(HttpApi.Request request, Map<String, Object> item) throws HttpApi.ApiException {
        RoomStore.Room room = liveRoom(request);
        String pfid = request.user.pfid;
        Map<String, Object> opChat = rooms.chat(pfid, "");
        opChat.put("content", Collections.singletonList(item));
        opChat.put("msg_type", 2);
        Map<String, Object> message = map("op_user", rooms.entity(pfid), "op_chat", opChat,
                "room", map("live_id", room.liveId));
        synchronized (room) {
            if (!room.present.contains(pfid)) {
                throw new HttpApi.ApiException(RET_NOT_IN_ROOM, "You are not in this room");
            }
            if (room.muted.contains(pfid)) {
                throw new HttpApi.ApiException(RET_MUTED, "You have been muted in this room");
            }
            room.remember(message);
        }
        backend.roomSockets().send(room, "say", message);
        return null;
    }

    private Object sayPicture(HttpApi.Request request) throws HttpApi.ApiException {
        String icon = request.required("icon");
        if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad picture address");
        }
        float ratio;
        try {
            ratio = Float.parseFloat(ApiParams.text(request, "ratio").isEmpty() ? "1" : ApiParams.text(request, "ratio"));
        } catch (NumberFormatException e) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad ratio");
        }
        return sayImage(request, map("type", 0, "icon", icon, "ratio", ratio > 0 ? ratio : 1f));
    }

    private Object saySticker(HttpApi.Request request) throws HttpApi.ApiException {
        Map<String, Object> sticker = backend.common().sticker(request.required("res_id"));
        if (sticker == null) {
            throw new HttpApi.ApiException(CommonApi.RET_NO_SUCH_STICKER, "no such sticker");
        }
        float ratio;
        try {
            ratio = Float.parseFloat(String.valueOf(sticker.get("ratio")));
        } catch (NumberFormatException e) {
            ratio = 1f;
        }
        return sayImage(request, map("type", 0, "icon", sticker.get("res_src"), "ratio", ratio,
                "res_id", Integer.parseInt(String.valueOf(sticker.get("res_id")))));
    }

    /** Collects a sticker seen in chat (res_id) into the caller's own. */
    private Object collectSticker(HttpApi.Request request) throws HttpApi.ApiException {
        Map<String, Object> sticker = backend.common().sticker(request.required("res_id"));
        if (sticker == null) {
            throw new HttpApi.ApiException(CommonApi.RET_NO_SUCH_STICKER, "no such sticker");
        }
        backend.common().addSticker(request.user.pfid, String.valueOf(sticker.get("res_src")),
                String.valueOf(sticker.get("ratio")));
        return new HttpApi.Reply(null, "Added to your stickers", null);
    }

    // ---- #84 pendants

    /** One pendant: the live's income board (a web page), updated by "pendant" after gifts. */
    private Object pendants(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        return Collections.singletonList(map("view_id", "room_income",
                "msg_type", Collections.singletonList(GiftApi.PENDANT_INCOME),
                "position", map("top", -1, "left", -1, "bottom", 160, "right", 10, "width", 64, "height", 64),
                "url", backend.httpUrl() + "/h5/pendant/income.html?live_id=" + room.liveId));
    }

    // ---- #85, #86 songs

    private List<Song> songsOf(String pfid) {
        return songs.computeIfAbsent(pfid, k -> {
            List<Song> own = new ArrayList<>();
            for (String[] song : SONGS) {
                own.add(new Song(nextSongId.getAndIncrement(), song[0], song[1], Integer.parseInt(song[2])));
            }
            return own;
        });
    }

    /** RoomSongInfo list: the user's songs, silent WAV files served at /files/room/song_<seconds>.wav. */
    private Object songList(HttpApi.Request request) {
        List<Song> own = songsOf(request.user.pfid);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (own) {
            for (Song song : own) {
                byte[] file = songFiles.computeIfAbsent(song.seconds, RoomApi::silentWav);
                list.add(map("id", song.id, "url", backend.httpUrl() + "/files/room/song_" + song.seconds + ".wav",
                        "name", song.name, "duration", song.seconds * 1000L, "size", file.length,
                        "artist", song.artist, "desc", ""));
            }
        }
        return list;
    }

    /** ids: one id, a comma list, or ALL. */
    private Object deleteSongs(HttpApi.Request request) throws HttpApi.ApiException {
        String ids = request.required("ids");
        List<Song> own = songsOf(request.user.pfid);
        synchronized (own) {
            if ("ALL".equalsIgnoreCase(ids)) {
                own.clear();
                return null;
            }
            List<String> wanted = Arrays.asList(ids.split("\\s*,\\s*"));
            for (String id : wanted) {
                if (own.stream().noneMatch(song -> String.valueOf(song.id).equals(id))) {
                    throw new HttpApi.ApiException(RET_NO_SONG, "no such song: " + id);
                }
            }
            own.removeIf(song -> wanted.contains(String.valueOf(song.id)));
        }
        return null;
    }

    /** seconds of 8 kHz 8-bit mono silence as a WAV file. */
    static byte[] silentWav(int seconds) {
        int samples = 8000 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, 8000, 4);
        writeLe(out, 8000, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xFF);
        }
    }

    // ---- #87–#94 the owner's settings and figures

    private Object changeTopic(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        String title = ApiParams.text(request, "title");
        String tagId = ApiParams.text(request, "tag_id");
        String cover = ApiParams.text(request, "cover");
        if (title.codePointCount(0, title.length()) > TITLE_MAX) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "A title has at most " + TITLE_MAX + " characters");
        }
        if (!tagId.isEmpty() && RoomStore.tagName(tagId) == null) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "no such tag");
        }
        synchronized (room) {
            requireOwner(room, request.user.pfid);
            if (!title.isEmpty()) {
                room.title = title;
            }
            if (!tagId.isEmpty()) {
                room.tagId = tagId;
            }
            if (!cover.isEmpty()) {
                room.cover = cover;
            }
        }
        return new HttpApi.Reply(null, "Saved", null);
    }

    private Object writeNotice(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        String notice = ApiParams.text(request, "value");
        if (notice.codePointCount(0, notice.length()) > NOTICE_MAX) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "A notice has at most " + NOTICE_MAX + " characters");
        }
        synchronized (room) {
            requireManager(room, request.user.pfid);
            room.notice = notice;
        }
        if (!notice.isEmpty()) {
            backend.roomSockets().roomEvent(room, "audiolive_display_notice", map("notice", notice));
        }
        return new HttpApi.Reply(null, "Notice saved", null);
    }

    private Object setBackground(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        int id = ApiParams.intParam(request, "id", RoomStore.THEMES[0][0]);
        if (Arrays.stream(RoomStore.THEMES).noneMatch(theme -> theme[0] == id)) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "no such background");
        }
        synchronized (room) {
            requireOwner(room, request.user.pfid);
            room.themeId = id;
        }
        backend.roomSockets().roomEvent(room, "anchor_bgi", map("url", rooms.themeUrl(id)));
        return new HttpApi.Reply(null, "Background changed", null);
    }

    private Object setWelcomeWords(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        String words = ApiParams.text(request, "words");
        if (words.codePointCount(0, words.length()) > NOTICE_MAX) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "Welcome words have at most " + NOTICE_MAX + " characters");
        }
        synchronized (room) {
            requireOwner(room, request.user.pfid);
            room.welcomeWords = words;
        }
        return null;
    }

    /** RoomIncomeInfo of this live: the room's gold income and the caller's own. */
    private Object liveIncome(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        synchronized (room) {
            requireManager(room, request.user.pfid);
            long seconds = room.isLive() ? (System.currentTimeMillis() - room.startedAt) / 1000 : 0;
            return map("room_income", String.valueOf(room.income),
                    "my_income", String.valueOf(rooms.income(room, request.user.pfid)),
                    "tips", Arrays.asList("Income counts the gold gifts received in this live.",
                            "Cat food gifts add charm, not income."),
                    "live_duration", seconds);
        }
    }

    /** IncomeRecordEntity pages of this live's gifts, newest first. */
    private Object incomeRecords(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        synchronized (room) {
            requireManager(room, request.user.pfid);
            List<Map<String, Object>> records = new ArrayList<>();
            for (int i = room.giftRecords.size() - 1; i >= 0; i--) {
                RoomStore.GiftRecord record = room.giftRecords.get(i);
                records.add(map("time", record.time, "nickname", rooms.nickname(record.sender),
                        "gname", record.giftName, "gnum", String.valueOf(record.count),
                        "money", String.valueOf(record.value), "avatar_bonus", 0, "avatar_words", "",
                        "currency", record.currency));
            }
            return ApiParams.pageHead(records, ApiParams.page(request), PAGE_SIZE);
        }
    }

    /** RoomSetupInfo {room, tag {tag_id, tag_name, tag_list}}. */
    private Object setupInfo(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        synchronized (room) {
            requireManager(room, request.user.pfid);
            List<Map<String, Object>> tags = new ArrayList<>();
            for (String[] tag : RoomStore.TAGS) {
                tags.add(map("tag_id", tag[0], "tag_name", tag[1]));
            }
            return map("room", rooms.roomInfo(room),
                    "tag", map("tag_id", room.tagId, "tag_name", RoomStore.tagName(room.tagId), "tag_list", tags));
        }
    }

    private Object clearCharm(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = liveRoom(request);
        synchronized (room) {
            requireManager(room, request.user.pfid);
            for (RoomStore.Seat seat : room.seats.values()) {
                seat.charm = 0;
            }
        }
        backend.micApi().sendSeats(room, 0, request.user.pfid);
        return new HttpApi.Reply(null, "Charm cleared", null);
    }

    // ---- #95, #96 avatar rooms

    /** AvatarGiftInfo list: the gifts thrown on the stage this live, with their counts. */
    private Object giftPile(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (room) {
            for (Map.Entry<Long, Integer> pile : room.giftPile.entrySet()) {
                list.add(backend.giftApi().pileItem(pile.getKey(), pile.getValue()));
            }
        }
        return list;
    }

    /** AvatarUserList {online: in the room and not seated, sleep: visitors of this live gone again}. */
    private Object avatarUsers(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        synchronized (room) {
            List<Map<String, Object>> online = new ArrayList<>();
            List<Map<String, Object>> sleep = new ArrayList<>();
            for (String pfid : room.visitors) {
                if (!room.present.contains(pfid)) {
                    sleep.add(rooms.avatarUser(room, pfid));
                } else if (room.seatOf(pfid) == null) {
                    online.add(rooms.avatarUser(room, pfid));
                }
            }
            return map("online", online, "sleep", sleep);
        }
    }

    /** The page of donate_rank_url: who gave gold in the room's live (live_id), the most first. */
    private Object contributorsPage(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = room(request);
        synchronized (room) {
            return rooms.contributorsPage(RoomStore.ranked(room.contributions));
        }
    }

    // ---- #104

    /** MixBlockData {user, room, action} of up to two other live rooms, most popular first. */
    private Object recommend(HttpApi.Request request) {
        String liveId = ApiParams.text(request, "live_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomStore.Room room : rooms.live()) {
            if (!room.liveId.equals(liveId) && list.size() < 2) {
                list.add(map("user", rooms.entity(room.anchorPfid), "room", rooms.homeRoom(room),
                        "action", ApiParams.roomAction(room, "live_end")));
            }
        }
        return list;
    }
}

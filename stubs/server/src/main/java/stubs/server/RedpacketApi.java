/*
 * Backend replacement: stands in for the app's server (room red packets, lucky packets, their
 * rankings, the owner's red packet rule, the lucky wheel's lucky time), state in memory, on
 * 127.0.0.1 only. Written from the client's calls (shared/survey/net.md §2 F #97–#103,
 * lib_voice_ui's VoiceRoomApi, RedpacketDialog, RedpacketManager, RoomWheelViewModel and their
 * beans), not from any server source.
 */
package stubs.server;

import com.corundumstudio.socketio.SocketIOClient;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static stubs.server.RoomStore.map;

/**
 * Red packets (#97–#103). A red packet gift's gold is split into at most SHARES_MAX random shares
 * at once. A plain packet (gift type 2) pops up at once (redpacket_list {op_user, op_info
 * {createlist}, op_chat, room}) and is opened with redpacket/open under the room's rule
 * (r_type, set by the owner: 0 everyone, 1 followers of the anchor, 2 who sent a gift this live,
 * 6 family members; the sender and the owner always may). A lucky packet (gift type 3) counts down
 * LOTTERY_COUNTDOWN_S (lottery_look_time {op_info [packet]}) and is grabbed through
 * lottery_system/open (LotteryResult: name "Gold", num, type 1, image). Each user gets one share;
 * opening needs a bound phone (else the bind-phone action, id 6). What nobody took after
 * PACKET_LIFETIME_MS, or when the live ends, goes back to the sender. Rankings list the openers,
 * most gold first, the best one marked once the packet is empty.
 *
 * Lucky time: the gold of a room's gifts adds up; each LUCKY_TARGET starts LUCKY_SECONDS of lucky
 * time (lucky_turntable {msg_type 1 start / 2 end, as the room's wheel module takes them, lucky_time,
 * lucky_value, lucky_turntable}),
 * during which each gold gift wins its gold back with LUCKY_WIN_RATE % chance (a system_msg line
 * and balance_update tell of it).
 */
public final class RedpacketApi {
    public static final int RET_NO_PACKET = 1421;
    public static final int RET_PACKET_EMPTY = 1422;
    public static final int RET_PACKET_RULE = 1423;
    public static final int RET_NOT_OPEN_YET = 1424;
    public static final int RET_BIND_MOBILE = 1425;
    public static final int RET_NO_SUCH_RULE = 1426;
    public static final int SHARES_MAX = 10;
    public static final int LOTTERY_COUNTDOWN_S = 30;
    public static final long PACKET_LIFETIME_MS = TimeUnit.MINUTES.toMillis(10);
    public static final long LUCKY_TARGET = 1000;
    public static final int LUCKY_SECONDS = 60;
    public static final int LUCKY_WIN_RATE = 10;
    /** The client's route to the bind-phone page (ActionCodes.actionCode6). */
    public static final int ACTION_BIND_PHONE = 6;

    /** r_type, name */
    static final Object[][] RED_LIMITS = {
            {RoomStore.RED_OPEN, "Everyone"}, {RoomStore.RED_FOLLOW, "Followers of the anchor"},
            {RoomStore.RED_GIFT_LIMIT, "Who sent a gift in this live"}, {RoomStore.RED_GUARD, "Family members"},
    };

    private final BackendServer backend;
    private final RoomStore rooms;
    private final SecureRandom random = new SecureRandom();

    RedpacketApi(BackendServer backend) {
        this.backend = backend;
        this.rooms = backend.rooms();
        HttpApi http = backend.http();
        http.route("POST", "voiceapp/redpacket/open", true, request -> open(request, false));
        http.route("POST", "voiceapp/redpacket/receive_ranking", true, request -> ranking(request, "redpacket_id"));
        http.route("GET", "voiceapp/redpacket/get_red_limit_config", true, this::limitConfig);
        http.route("POST", "voiceapp/redpacket/set_red_limit", true, this::setLimit);
        http.route("POST", "voiceapp/lottery_system/open", true, request -> open(request, true));
        http.route("POST", "voiceapp/lottery_system/receive_ranking", true, request -> ranking(request, "id"));
        http.route("GET", "event/lucky/turntable/switch_info", true, this::luckyWheel);
    }

    // ---- creating and settling

    /** total split into random shares of at least 1 each. */
    private List<Long> split(long total) {
        int count = (int) Math.min(SHARES_MAX, Math.max(1, total));
        List<Long> shares = new ArrayList<>();
        long left = total;
        for (int i = count; i > 1; i--) {
            long max = left - (i - 1);
            long share = 1 + (long) (random.nextDouble() * Math.min(max, 2 * left / i));
            share = Math.min(share, max);
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    /** A packet of total gold (already taken from the sender) in the room, announced to it. */
    void create(RoomStore.Room room, String sender, boolean lottery, long total) {
        RoomStore.Redpacket packet;
        Map<String, Object> entity;
        synchronized (room) {
            packet = new RoomStore.Redpacket(rooms.newPacketId(), sender, lottery,
                    lottery ? RoomStore.RED_COUNTDOWN : room.redLimitType, total, split(total),
                    lottery ? LOTTERY_COUNTDOWN_S : 0, PACKET_LIFETIME_MS);
            room.redpackets.put(packet.id, packet);
            room.giftSenders.add(sender);
            room.popularity += total;
            entity = packetEntity(packet);
        }
        RoomSockets sockets = backend.roomSockets();
        if (lottery) {
            sockets.roomEvent(room, "lottery_look_time", map("op_info", List.of(entity)));
        } else {
            sockets.roomEvent(room, "redpacket_list", map("op_user", rooms.entity(sender),
                    "op_info", map("createlist", List.of(entity)),
                    "op_chat", rooms.chat(sender, rooms.nickname(sender) + " sent a red packet of " + total + " gold"),
                    "room", map("live_id", room.liveId)));
        }
        sockets.later(packet.expiresAt - System.currentTimeMillis(), () -> settle(room, packet));
        BackendServer.log("room " + room.liveId + ": " + sender + " sent " + (lottery ? "lucky" : "red")
                + " packet " + packet.id + " of " + total);
    }

    /** Ends a packet: the gold nobody took goes back to its sender. */
    private void settle(RoomStore.Room room, RoomStore.Redpacket packet) {
        long left = 0;
        synchronized (room) {
            if (packet.settled) {
                return;
            }
            packet.settled = true;
            for (long share : packet.shares) {
                left += share;
            }
            packet.shares.clear();
        }
        UserStore.User sender = backend.users().get(packet.sender);
        if (left > 0 && sender != null) {
            sender.addGold(left);
            backend.giftApi().sendBalance(room, sender);
        }
    }

    void settleAll(RoomStore.Room room) {
        List<RoomStore.Redpacket> packets;
        synchronized (room) {
            packets = new ArrayList<>(room.redpackets.values());
        }
        for (RoomStore.Redpacket packet : packets) {
            settle(room, packet);
        }
    }

    /** RedpacketEntity as the client's red packet dialog reads it. */
    private Map<String, Object> packetEntity(RoomStore.Redpacket packet) {
        return map("id", packet.id,
                "description", rooms.nickname(packet.sender) + (packet.lottery ? "'s lucky packet" : "'s red packet"),
                "condition", rule(packet.precondition), "cover", rooms.imageUrl("redpacket.png"),
                "count_down", packet.countdownSeconds(), "endTime", 0, "user", rooms.entity(packet.sender),
                "precondition", packet.precondition, "sender_pfid", packet.sender,
                "prod_info", packet.precondition == RoomStore.RED_GIFT_LIMIT
                        ? map("id", String.valueOf(GiftApi.RED_LIMIT_GIFT), "desc", "Send a Candy to open it", "num", 1)
                        : null);
    }

    private static String rule(int precondition) {
        switch (precondition) {
            case RoomStore.RED_FOLLOW:
                return "Follow the anchor to open it";
            case RoomStore.RED_GIFT_LIMIT:
                return "Send a gift in this live to open it";
            case RoomStore.RED_GUARD:
                return "For family members";
            case RoomStore.RED_COUNTDOWN:
                return "Grab it when the countdown ends";
            default:
                return "";
        }
    }

    /** The room's packets still open that pfid has not opened, to one socket (on joining). */
    void sendOpenPackets(RoomStore.Room room, SocketIOClient client) {
        String pfid = SocketServer.pfidOf(client);
        List<Map<String, Object>> plain = new ArrayList<>();
        List<Map<String, Object>> lucky = new ArrayList<>();
        synchronized (room) {
            for (RoomStore.Redpacket packet : room.redpackets.values()) {
                if (!packet.settled && !packet.shares.isEmpty() && !packet.opened.containsKey(pfid)) {
                    (packet.lottery ? lucky : plain).add(packetEntity(packet));
                }
            }
        }
        if (!plain.isEmpty()) {
            client.sendEvent("room_customize", RoomSockets.typed("redpacket_list",
                    map("op_info", map("createlist", plain), "room", map("live_id", room.liveId))));
        }
        if (!lucky.isEmpty()) {
            client.sendEvent("room_customize", RoomSockets.typed("lottery_look_time", map("op_info", lucky)));
        }
    }

    // ---- #97, #101 opening

    private Object open(HttpApi.Request request, boolean lottery) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().room(request);
        String id = request.required(lottery ? "id" : "redpacket_id");
        UserStore.User user = request.user;
        if (user.mobile.isEmpty()) {
            throw new HttpApi.ApiException(RET_BIND_MOBILE, "Bind your phone to open red packets",
                    map("id", ACTION_BIND_PHONE, "param", null));
        }
        RoomStore.Redpacket packet;
        long got;
        boolean credited = false;
        synchronized (room) {
            packet = room.redpackets.get(id);
            if (packet == null || packet.lottery != lottery) {
                throw new HttpApi.ApiException(RET_NO_PACKET, "This red packet does not exist");
            }
            Long opened = packet.opened.get(user.pfid);
            if (opened != null) {
                got = opened;
            } else {
                if (packet.settled || System.currentTimeMillis() > packet.expiresAt) {
                    throw new HttpApi.ApiException(RET_PACKET_EMPTY, "This red packet has expired");
                }
                if (System.currentTimeMillis() < packet.openAt) {
                    throw new HttpApi.ApiException(RET_NOT_OPEN_YET,
                            "Wait " + packet.countdownSeconds() + " seconds to grab it");
                }
                checkRule(room, packet, user);
                if (packet.shares.isEmpty()) {
                    throw new HttpApi.ApiException(RET_PACKET_EMPTY, "Too late: the red packet is empty");
                }
                got = packet.shares.poll();
                packet.opened.put(user.pfid, got);
                credited = true;
            }
        }
        if (credited) {
            user.addGold(got);
            backend.giftApi().sendBalance(room, user);
        }
        if (lottery) {
            return map("name", "Gold", "num", got, "type", 1, "image", rooms.imageUrl("coin.png"));
        }
        Map<String, Object> best;
        synchronized (room) {
            best = packet.shares.isEmpty() ? bestLuck(packet) : null;
        }
        return map("sender", rooms.entity(packet.sender), "best_luck", best, "open_gold", got,
                "total_gold", packet.total, "balance", user.goldBalance());
    }

    private void checkRule(RoomStore.Room room, RoomStore.Redpacket packet, UserStore.User user)
            throws HttpApi.ApiException {
        if (packet.sender.equals(user.pfid) || room.isOwner(user.pfid)) {
            return;
        }
        boolean allowed;
        switch (packet.precondition) {
            case RoomStore.RED_FOLLOW:
                allowed = backend.relations().isFollowing(user.pfid, room.anchorPfid);
                break;
            case RoomStore.RED_GIFT_LIMIT:
                allowed = room.giftSenders.contains(user.pfid);
                break;
            case RoomStore.RED_GUARD:
                allowed = backend.guards().isGuarding(user.pfid, room.anchorPfid);
                break;
            default:
                allowed = true;
        }
        if (!allowed) {
            throw new HttpApi.ApiException(RET_PACKET_RULE, rule(packet.precondition));
        }
    }

    /** RedpacketBestLuck (UserEntity + open_gold) of the biggest share. */
    private Map<String, Object> bestLuck(RoomStore.Redpacket packet) {
        String best = null;
        for (Map.Entry<String, Long> opened : packet.opened.entrySet()) {
            if (best == null || opened.getValue() > packet.opened.get(best)) {
                best = opened.getKey();
            }
        }
        if (best == null) {
            return null;
        }
        Map<String, Object> user = rooms.entity(best);
        user.put("open_gold", packet.opened.get(best));
        return user;
    }

    // ---- #98, #102 rankings

    private Object ranking(HttpApi.Request request, String idParam) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().room(request);
        synchronized (room) {
            RoomStore.Redpacket packet = room.redpackets.get(request.required(idParam));
            if (packet == null) {
                throw new HttpApi.ApiException(RET_NO_PACKET, "This red packet does not exist");
            }
            List<Map.Entry<String, Long>> openers = new ArrayList<>(packet.opened.entrySet());
            openers.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Long> opener : openers) {
                Map<String, Object> user = rooms.entity(opener.getKey());
                user.put("type", user.get("sex"));
                user.put("num", list.size() + 1);
                user.put("mark", list.isEmpty() && packet.shares.isEmpty() ? "Best luck" : "");
                user.put("open_gold", opener.getValue());
                list.add(user);
            }
            return list;
        }
    }

    // ---- #99, #100 the owner's rule

    private Object limitConfig(HttpApi.Request request) {
        RoomStore.Room room = rooms.ofAnchor(request.user.pfid);
        List<Map<String, Object>> config = new ArrayList<>();
        for (Object[] limit : RED_LIMITS) {
            config.add(map("r_type", limit[0], "name", limit[1]));
        }
        int current;
        if (room == null) {
            current = RoomStore.RED_OPEN;
        } else {
            synchronized (room) {
                current = room.redLimitType;
            }
        }
        return map("r_type", current, "config", config);
    }

    private Object setLimit(HttpApi.Request request) throws HttpApi.ApiException {
        int type = ApiParams.intParam(request, "r_type", -1);
        if (Arrays.stream(RED_LIMITS).noneMatch(limit -> (int) limit[0] == type)) {
            throw new HttpApi.ApiException(RET_NO_SUCH_RULE, "no such rule");
        }
        RoomStore.Room room = rooms.ofAnchor(request.user.pfid);
        if (room == null) {
            throw new HttpApi.ApiException(RoomApi.RET_NO_ROOM, "Go live first");
        }
        synchronized (room) {
            room.redLimitType = type;
        }
        return new HttpApi.Reply(null, "Red packet rule saved", null);
    }

    // ---- #103 lucky wheel, lucky time

    /** LuckyTimeInfo of the room's lucky time now, or null. Under the room's lock. */
    private Map<String, Object> luckyTime(RoomStore.Room room) {
        long now = System.currentTimeMillis();
        if (now >= room.luckyUntil) {
            return null;
        }
        long total = LUCKY_SECONDS;
        return map("total_secs", total, "cur_secs", total - (room.luckyUntil - now) / 1000,
                "deadlineSeconds", room.luckyUntil / 1000, "winning_rate", LUCKY_WIN_RATE, "lottery_type", 0,
                "prize_name", "Gold", "img", rooms.imageUrl("coin.png"),
                "luckytime_url", backend.httpUrl() + "/h5/lucky/time.html?live_id=" + room.liveId);
    }

    private Object luckyWheel(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = backend.roomApi().room(request);
        synchronized (room) {
            return map("lucky_times", luckyTime(room), "gold_lucky_times", null,
                    "turntable_url", backend.httpUrl() + "/h5/lucky/turntable.html?type=turntable");
        }
    }

    private Map<String, Object> luckyEvent(RoomStore.Room room, int msgType) {
        synchronized (room) {
            return map("msg_type", msgType, "lucky_time", luckyTime(room), "gold_lucky_time", null,
                    "lucky_value", String.valueOf(room.luckyValue),
                    "lucky_turntable", map("status", 1, "hide_gift_id", 0));
        }
    }

    /** A gold gift of value in the room: counts toward lucky time, or may win during it. */
    void luckyProgress(RoomStore.Room room, UserStore.User sender, long value) {
        boolean started = false;
        boolean won = false;
        synchronized (room) {
            if (System.currentTimeMillis() < room.luckyUntil) {
                won = random.nextInt(100) < LUCKY_WIN_RATE;
            } else {
                room.luckyValue += value;
                if (room.luckyValue >= LUCKY_TARGET) {
                    room.luckyValue -= LUCKY_TARGET;
                    room.luckyUntil = System.currentTimeMillis() + LUCKY_SECONDS * 1000L;
                    started = true;
                }
            }
        }
        RoomSockets sockets = backend.roomSockets();
        if (started) {
            sockets.roomEvent(room, "lucky_turntable", luckyEvent(room, 1));
            sockets.later(LUCKY_SECONDS * 1000L, () -> sockets.roomEvent(room, "lucky_turntable", luckyEvent(room, 2)));
        }
        if (won) {
            sender.addGold(value);
            backend.giftApi().sendBalance(room, sender);
            sockets.roomEvent(room, "system_msg", map("op_chat",
                    rooms.chat(null, sender.nickname + " won " + value + " gold in lucky time!"),
                    "room", map("live_id", room.liveId)));
        }
    }
}

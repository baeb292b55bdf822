/*
 * Backend replacement: stands in for the app's server (room gifts: the catalogue, sending, the
 * bag, balances spent and income received), state in memory, on 127.0.0.1 only. Written from the
 * client's calls (shared/survey/net.md §2 G #106–#110, lib_voice_ui's VoiceRoomApi,
 * RoomGiftViewModel, GiftTableListDialog and the gift beans), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.server.RoomStore.map;

/**
 * Gifts (#106–#110). A gift costs price × cnt for each receiver, in gold (currency 1) or cat food
 * (currency 2); a bag gift costs nothing and uses up cnt of the bag item. mic_select names the
 * receivers as "position_pfid" entries, comma-separated ("0_<anchor>" is the anchor); without it
 * the receiver is anchor_pfid / t_pfid, else the room's anchor. Receivers must be in the room (or
 * be its anchor) and not the sender. A receiver's gold gifts raise its income (UserEntity.income)
 * and this live's room income; every gift adds to the seat's charm and the room's popularity.
 * Too little gold answers 738 with the recharge action (id 19), too little cat food 739 (the
 * client shows neither). A red packet gift (type 2, or type 3 with rp_price within its red_rand
 * range) charges the sender and hands the gold to RedpacketApi.
 *
 * Events: "item" (RoomMsgEntity<ChatGiftInfo> with op_chat) and room_popularity {popularity},
 * room_update_info, pendant {list [{msg_type, content}]} to the room, audiolive_livelist when a
 * receiver sits on a seat (the gift then hangs on that seat for HANG_SECONDS: gift_mic in the
 * item, its url empty as no gift has a fall animation, hang_gift in the seat list),
 * balance_update {pfid, info {gold_balance, cat_food}} to the sender, room_hour_rank to each
 * room whose hour rank a gold gift changed, and to every room an "announcement" (SuperDanmuInfo
 * type 2, its action to the gift's room) for ANNOUNCE_VALUE gold and more.
 */
public final class GiftApi {
    public static final int RET_NO_GOLD = 738;
    public static final int RET_NO_CAT_FOOD = 739;
    public static final int RET_NO_GIFT = 1401;
    public static final int RET_NO_RECEIVER = 1402;
    public static final int RET_NO_BAG_ITEM = 1403;
    public static final int CURRENCY_GOLD = 1;
    public static final int CURRENCY_CAT_FOOD = 2;
    public static final int TYPE_RED_PACKET = 2;
    public static final int TYPE_LUCKY_PACKET = 3;
    public static final int MAX_COUNT = 9999;
    public static final long ANNOUNCE_VALUE = 520;
    public static final int BAG_TAB = 100;
    /** How long a gift sent to a user on a seat hangs on that seat. */
    public static final int HANG_SECONDS = 15;
    public static final long BAG_DAYS = 7;
    /** The client's route to the recharge page (ActionCodes.actionCode19). */
    public static final int ACTION_RECHARGE = 19;
    static final String PENDANT_INCOME = "room_income";
    /** The gift that opens a gift-limit red packet (RedLimitProd). */
    static final long RED_LIMIT_GIFT = 90;

    static final class Gift {
        final long id;
        final String name;
        final int type;
        final int price;
        final int currency;
        final int tab;
        final int color;
        final boolean hidden;
        final String label;

        Gift(long id, String name, int type, int price, int currency, int tab, int color, boolean hidden, String label) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
            this.currency = currency;
            this.tab = tab;
            this.color = color;
            this.hidden = hidden;
            this.label = label;
        }

        boolean isRedPacket() {
            return type == TYPE_RED_PACKET || type == TYPE_LUCKY_PACKET;
        }
    }

    /** Tabs: id, name. */
    static final String[][] TABS = {{"1", "Gifts"}, {"2", "Fun"}};
    static final List<Gift> GIFTS = Arrays.asList(
            new Gift(1, "Rose", 0, 1, CURRENCY_GOLD, 1, 0xE91E63, false, ""),
            new Gift(2, "Heart", 0, 10, CURRENCY_GOLD, 1, 0xF44336, false, ""),
            new Gift(3, "Cake", 0, 66, CURRENCY_GOLD, 1, 0xFF9800, false, ""),
            new Gift(4, "Sports car", 0, 520, CURRENCY_GOLD, 1, 0x2196F3, false, "Hot"),
            new Gift(5, "Castle", 0, 1314, CURRENCY_GOLD, 1, 0x9C27B0, false, ""),
            new Gift(6, "Fish", 0, 5, CURRENCY_CAT_FOOD, 2, 0x00BCD4, false, ""),
            new Gift(11, "Red packet", TYPE_RED_PACKET, 100, CURRENCY_GOLD, 2, 0xD32F2F, false, ""),
            new Gift(12, "Lucky packet", TYPE_LUCKY_PACKET, 50, CURRENCY_GOLD, 2, 0xC62828, false, "New"),
            new Gift(RED_LIMIT_GIFT, "Candy", 0, 1, CURRENCY_GOLD, 1, 0x8BC34A, true, ""));
    /** A lucky packet's amount range and step (RandomRedInfo). */
    static final int LUCKY_MIN = 50;
    static final int LUCKY_MAX = 500;
    static final int LUCKY_STEP = 50;
    static final int[] HIT_STAGES = {1, 10, 66, 188};

    private static final class BagItem {
        final long bagProdId;
        final Gift gift;
        int count;
        final long expiresAt;

        BagItem(long bagProdId, Gift gift, int count, long expiresAt) {
            this.bagProdId = bagProdId;
            this.gift = gift;
            this.count = count;
            this.expiresAt = expiresAt;
        }
    }

    private final BackendServer backend;
    private final RoomStore rooms;
    /** pfid -> gold spent on gifts */
    private final Map<String, Long> spent = new ConcurrentHashMap<>();
    /** pfid -> bag items (a new user's bag starts with a few gifts) */
    private final Map<String, List<BagItem>> bags = new ConcurrentHashMap<>();
    private final AtomicLong nextBagId = new AtomicLong(5001);

    GiftApi(BackendServer backend) {
        this.backend = backend;
        this.rooms = backend.rooms();
        HttpApi http = backend.http();
        http.route("POST", "voiceapp/gift/list", true, this::giftList);
        http.route("POST", "voiceapp/gift/rand_img", true, this::randomImages);
        http.route("POST", "voiceapp/bag/list", true, this::bagList);
        http.route("POST", "voiceapp/bag/use", true, this::useBag);
        http.route("POST", "voiceapp/consume/send_gift", true, this::send);
    }

    static Gift gift(long id) {
        for (Gift gift : GIFTS) {
            if (gift.id == id) {
                return gift;
            }
        }
        return null;
    }

    private static Gift gift(HttpApi.Request request) throws HttpApi.ApiException {
        Gift gift;
        try {
            gift = gift(Long.parseLong(request.required("id")));
        } catch (NumberFormatException e) {
            gift = null;
        }
        if (gift == null) {
            throw new HttpApi.ApiException(RET_NO_GIFT, "This gift is not available");
        }
        return gift;
    }

    String icon(Gift gift) {
        return rooms.image("gift_" + gift.id + ".png", gift.color);
    }

    public long spentGold(String pfid) {
        return spent.getOrDefault(pfid, 0L);
    }

    /** RoomGiftInfo of a catalogue gift. */
    private Map<String, Object> giftInfo(Gift gift) {
        return map("id", gift.id, "name", gift.name, "cover", icon(gift), "desc", gift.name + " (" + gift.price + ")",
                "label", gift.label, "tag", "", "type", gift.type, "price", gift.price, "currency", gift.currency,
                "discount", 0, "info", "", "is_valid", true, "status", 0, "alert_desc", null, "y_location", 50,
                "is_universal", 0, "bag_prod_id", 0, "tab_id", gift.tab, "upgrade_progress", null,
                "red_rand", gift.type == TYPE_LUCKY_PACKET
                        ? map("rand_min", LUCKY_MIN, "rand_max", LUCKY_MAX, "increase", LUCKY_STEP) : null,
                "upgrade_list", null, "hit_stage", gift.isRedPacket() ? null : HIT_STAGES);
    }

    /** AvatarGiftInfo of a pile of count gifts on an avatar room's stage. */
    Map<String, Object> pileItem(long giftId, int count) {
        Gift gift = gift(giftId);
        return map("id", giftId, "url", gift == null ? "" : icon(gift), "img_size", 48, "extra_img", "",
                "extra_img_size", 0, "type", 0, "num", count);
    }

    // ---- #106–#108 lists

    /** RoomGiftList {giftlist [RoomGiftTab], backlist (the hidden gifts), gold_balance, cat_food, discount_*}. */
    private Object giftList(HttpApi.Request request) throws HttpApi.ApiException {
        backend.roomApi().room(request);
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (String[] tab : TABS) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Gift gift : GIFTS) {
                if (!gift.hidden && String.valueOf(gift.tab).equals(tab[0])) {
                    list.add(giftInfo(gift));
                }
            }
            tabs.add(map("id", Integer.parseInt(tab[0]), "name", tab[1], "flag", 0, "list", list));
        }
        List<Map<String, Object>> hidden = new ArrayList<>();
        for (Gift gift : GIFTS) {
            if (gift.hidden) {
                hidden.add(giftInfo(gift));
            }
        }
        UserStore.User user = request.user;
        return map("giftlist", tabs, "backlist", hidden, "gold_balance", user.goldBalance(), "cat_food", user.catFood(),
                "discount_time", 0, "discount_msg", "", "discount_desc", "");
    }

    /** [{prod_id, img_list}] of every gift (the avatar room's gift pictures). */
    private Object randomImages(HttpApi.Request request) throws HttpApi.ApiException {
        backend.roomApi().room(request);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift gift : GIFTS) {
            list.add(map("prod_id", gift.id, "img_list", Collections.singletonList(icon(gift))));
        }
        return list;
    }

    private List<BagItem> bagOf(String pfid) {
        return bags.computeIfAbsent(pfid, k -> {
            long expires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(BAG_DAYS);
            List<BagItem> bag = new ArrayList<>();
            bag.add(new BagItem(nextBagId.getAndIncrement(), gift(1), 5, expires));
            bag.add(new BagItem(nextBagId.getAndIncrement(), gift(2), 2, expires));
            return bag;
        });
    }

    /** RoomGiftInfo of a bag item: tag the count left, info the days left, is_valid while any is left. */
    private Map<String, Object> bagInfo(BagItem item) {
        Map<String, Object> info = giftInfo(item.gift);
        long days = Math.max(0, TimeUnit.MILLISECONDS.toDays(item.expiresAt - System.currentTimeMillis()));
        info.put("bag_prod_id", item.bagProdId);
        info.put("tab_id", BAG_TAB);
        info.put("tag", "x" + item.count);
        info.put("info", days + " days left");
        info.put("is_valid", item.count > 0 && item.expiresAt > System.currentTimeMillis());
        return info;
    }

    private Object bagList(HttpApi.Request request) throws HttpApi.ApiException {
        backend.roomApi().room(request);
        List<BagItem> bag = bagOf(request.user.pfid);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (bag) {
            bag.removeIf(item -> item.count <= 0 || item.expiresAt <= System.currentTimeMillis());
            for (BagItem item : bag) {
                list.add(bagInfo(item));
            }
        }
        return Collections.singletonList(map("id", BAG_TAB, "name", "Bag", "flag", 0, "list", list));
    }

    // ---- #109, #110 sending

    private static int count(HttpApi.Request request) throws HttpApi.ApiException {
        int count = ApiParams.intParam(request, "cnt", 1);
        if (count < 1 || count > MAX_COUNT) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad count");
        }
        return count;
    }

    /** The receivers of mic_select ("position_pfid,…"), else of the fallback pfid, else the anchor. */
    private List<String> receivers(RoomStore.Room room, String sender, String micSelect, String fallback)
            throws HttpApi.ApiException {
        Set<String> wanted = new LinkedHashSet<>();
        for (String entry : micSelect.split(",")) {
            String pfid = entry.trim();
            if (pfid.contains("_")) {
                pfid = pfid.substring(pfid.indexOf('_') + 1);
            }
            if (!pfid.isEmpty()) {
                wanted.add(pfid);
            }
        }
        if (wanted.isEmpty()) {
            wanted.add(fallback.isEmpty() ? room.anchorPfid : fallback);
        }
        List<String> receivers = new ArrayList<>();
        synchronized (room) {
            for (String pfid : wanted) {
                if (!pfid.equals(sender) && backend.users().get(pfid) != null
                        && (room.present.contains(pfid) || room.isOwner(pfid))) {
                    receivers.add(pfid);
                }
            }
        }
        if (receivers.isEmpty()) {
            throw new HttpApi.ApiException(RET_NO_RECEIVER, "Choose someone in the room to send to");
        }
        return receivers;
    }

    private static RoomStore.Room presentIn(RoomStore.Room room, String pfid) throws HttpApi.ApiException {
        synchronized (room) {
            if (!room.present.contains(pfid)) {
                throw new HttpApi.ApiException(RoomApi.RET_NOT_IN_ROOM, "Enter the room first");
            }
        }
        return room;
    }

    /** Takes cost from the user's gold or cat food; 738/739 when there is too little. */
    private void charge(UserStore.User user, int currency, long cost) throws HttpApi.ApiException {
        if (currency == CURRENCY_CAT_FOOD) {
            if (!user.spendCatFood(cost)) {
                throw new HttpApi.ApiException(RET_NO_CAT_FOOD, "Not enough cat food");
            }
            return;
        }
        if (!user.spendGold(cost)) {
            throw new HttpApi.ApiException(RET_NO_GOLD, "Not enough gold, recharge first");
        }
        spent.merge(user.pfid, cost, Long::sum);
    }

    private Object send(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = presentIn(backend.roomApi().liveRoom(request), request.user.pfid);
        Gift gift = gift(request);
        int count = count(request);
        UserStore.User sender = request.user;
        if (gift.isRedPacket()) {
            int unit = gift.price;
            if (gift.type == TYPE_LUCKY_PACKET) {
                unit = ApiParams.intParam(request, "rp_price", LUCKY_MIN);
                if (unit < LUCKY_MIN || unit > LUCKY_MAX) {
                    throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST,
                            "A lucky packet holds " + LUCKY_MIN + " to " + LUCKY_MAX + " gold");
                }
            }
            long total = (long) unit * count;
            try {
                charge(sender, CURRENCY_GOLD, total);
            } catch (HttpApi.ApiException e) {
                throw insufficient(e);
            }
            backend.redpacketApi().create(room, sender.pfid, gift.type == TYPE_LUCKY_PACKET, total);
            sendBalance(room, sender);
            return sendResult(room, sender, gift, count);
        }
        List<String> receivers = receivers(room, sender.pfid, ApiParams.text(request, "mic_select"),
                ApiParams.text(request, "anchor_pfid"));
        try {
            charge(sender, gift.currency, (long) gift.price * count * receivers.size());
        } catch (HttpApi.ApiException e) {
            throw insufficient(e);
        }
        deliver(room, sender, gift, count, receivers);
        return sendResult(room, sender, gift, count);
    }

    /** 738 carries the recharge action (id 19). */
    private static HttpApi.ApiException insufficient(HttpApi.ApiException e) {
        return e.code == RET_NO_GOLD
                ? new HttpApi.ApiException(e.code, e.getMessage(), map("id", ACTION_RECHARGE, "param", null)) : e;
    }

    /** RoomGiftSendResult. */
    private Map<String, Object> sendResult(RoomStore.Room room, UserStore.User sender, Gift gift, int count) {
        long popularity;
        synchronized (room) {
            popularity = room.popularity;
        }
        return map("balance", sender.goldBalance(), "cat_food", sender.catFood(), "popularity", popularity,
                "giftid", gift.id, "send_gift_num", count, "red_pay_st", 1, "type", gift.type,
                "upgrade_giftinfo", null);
    }

    private Object useBag(HttpApi.Request request) throws HttpApi.ApiException {
        RoomStore.Room room = presentIn(backend.roomApi().liveRoom(request), request.user.pfid);
        int count = count(request);
        long bagProdId;
        try {
            bagProdId = Long.parseLong(request.required("bag_prod_id"));
        } catch (NumberFormatException e) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad bag_prod_id");
        }
        List<String> receivers = receivers(room, request.user.pfid, ApiParams.text(request, "mic_select"),
                ApiParams.text(request, "t_pfid"));
        List<BagItem> bag = bagOf(request.user.pfid);
        BagItem used = null;
        synchronized (bag) {
            for (BagItem item : bag) {
                if (item.bagProdId == bagProdId) {
                    used = item;
                }
            }
            int needed = count * receivers.size();
            if (used == null || used.expiresAt <= System.currentTimeMillis() || used.count < needed) {
                throw new HttpApi.ApiException(RET_NO_BAG_ITEM, "Not enough of this gift in your bag");
            }
            used.count -= needed;
        }
        deliver(room, request.user, used.gift, count, receivers);
        long popularity;
        synchronized (room) {
            popularity = room.popularity;
        }
        Map<String, Object> item;
        synchronized (bag) {
            item = bagInfo(used);
        }
        return map("red_pay_st", 1, "bag_gift", Collections.singletonList(item), "popularity", popularity);
    }

    /** Hands count of the gift to each receiver and tells the room. */
    private void deliver(RoomStore.Room room, UserStore.User sender, Gift gift, int count, List<String> receivers) {
        long value = (long) gift.price * count;
        long total = value * receivers.size();
        boolean gold = gift.currency == CURRENCY_GOLD;
        String picture = icon(gift);
        List<RoomStore.Room> ranking = gold ? rooms.hourRanking() : null;
        boolean seated = false;
        Map<String, Object> item;
        Map<String, Object> pendant;
        List<String> names = new ArrayList<>();
        synchronized (room) {
            List<Map<String, Object>> positions = new ArrayList<>();
            for (String receiver : receivers) {
                int comboTotal = count;
                for (RoomStore.GiftRecord record : room.giftRecords) {
                    if (record.sender.equals(sender.pfid) && record.receiver.equals(receiver) && record.giftId == gift.id) {
                        comboTotal += record.count;
                    }
                }
                room.giftRecords.add(new RoomStore.GiftRecord(sender.pfid, receiver, gift.id, gift.name, count,
                        value, gift.currency));
                RoomStore.Seat seat = room.seatOf(receiver);
                if (seat != null) {
                    seat.charm += value;
                    seated = true;
                    seat.hangIcon = picture;
                    seat.hangFor = receiver;
                    seat.hangUntil = System.currentTimeMillis() + HANG_SECONDS * 1000L;
                }
                if (gold) {
                    room.income += value;
                }
                UserStore.User user = backend.users().get(receiver);
                names.add(user.nickname);
                positions.add(map("pfid", receiver, "nickname", user.nickname, "headimg", user.headimg,
                        "combo_total", comboTotal, "combo_count", count, "live_income", rooms.income(room, receiver),
                        "charm_score", seat == null ? 0 : seat.charm));
            }
            room.contributions.merge(sender.pfid, total, Long::sum);
            room.popularity += total;
            room.giftSenders.add(sender.pfid);
            Map<String, Object> pile = null;
            if (room.templateType == RoomStore.TEMPLATE_AVATAR) {
                int piled = room.giftPile.merge(gift.id, count * receivers.size(), Integer::sum);
                pile = pileItem(gift.id, piled);
            }
            item = map("op_user", rooms.entity(sender.pfid),
                    "op_info", map("id", gift.id, "img", picture, "tail", "", "poslist", positions,
                            "gift_mic", seated ? map("url", "", "flash_time", HANG_SECONDS) : null,
                            "gift_pile", pile, "all_mic", receivers.size() > 1 ? 1 : 0,
                            "anim_res_id", 0, "anim_play_times", 1, "msg_limit", 0, "diamond_live", room.income),
                    "op_chat", rooms.chat(sender.pfid,
                            sender.nickname + " sent " + gift.name + " x" + count + " to " + String.join(", ", names)),
                    "room", map("live_id", room.liveId));
            room.remember(item);
            pendant = map("list", Collections.singletonList(map("msg_type", PENDANT_INCOME,
                    "content", map("live_id", room.liveId, "income_live", room.income, "popularity", room.popularity))));
        }
        if (gold) {
            for (String receiver : receivers) {
                backend.users().get(receiver).addIncome(value);
            }
        }
        RoomSockets sockets = backend.roomSockets();
        sockets.send(room, "item", item);
        sockets.roomEvent(room, "room_popularity", map("popularity", room.popularity));
        backend.roomApi().sendCounts(room);
        sockets.roomEvent(room, "pendant", pendant);
        if (seated) {
            backend.micApi().sendSeats(room, 0, sender.pfid);
        }
        sendBalance(room, sender);
        if (gold && total >= ANNOUNCE_VALUE) {
            sockets.siteEvent("announcement", map("op_user", rooms.entity(sender.pfid),
                    "op_info", map("msg", sender.nickname + " sent " + gift.name + " x" + count + " to "
                                    + String.join(", ", names) + " in " + room.title,
                            "type", 2, "duration", 5, "action", ApiParams.roomAction(room, "super_danmu"),
                            "action_text", "Go to the room"),
                    "room", map("live_id", room.liveId)));
        }
        if (gold) {
            backend.roomApi().sendHourRanks(ranking);
            backend.redpacketApi().luckyProgress(room, sender, total);
        }
    }

    /** balance_update {pfid, info {gold_balance, cat_food}} to the user. */
    void sendBalance(RoomStore.Room room, UserStore.User user) {
        backend.roomSockets().personEvent(room, user.pfid, "balance_update", map("pfid", user.pfid,
                "info", map("gold_balance", user.goldBalance(), "cat_food", user.catFood())));
    }
}

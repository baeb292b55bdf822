/*
 * Backend replacement: part of the stand-in for the app's server (avatars each user owns and
 * wears, mystery boxes whose draws spend coins or tickets, tickets bought with cat food, points
 * and the point shop), state in memory. Written from the client's calls (shared/survey/net.md §2 I
 * #117–#123; MyAvatarActivity, BoxViewModel, BoxListFragment, the box cells and
 * BoxExchangeTicketDialog), not from any server source.
 */
package stubs.server;

import java.awt.Color;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Avatars and boxes (net.md #117–#123):
 * - six avatars, rarity 2 (R) or 3 (SR); pictures served at /avatar/image/{id}.png.
 * - avatar/user/have: the avatars the caller owns (state 1 worn, 2 owned; the list screen marks
 *   state 1 as in use), default = the one worn. avatar/user/use {avatar_id} wears an owned one:
 *   it becomes the user's avatar_icon / avatar_rare (and the live rooms the user is in are told).
 * - avatar/mystery_boxes/index: coins (balance), points (integral), tickets and two tabs: the
 *   boxes (box 1 costs coins, box 2 tickets; single and ten draws) and the point shop (one entry
 *   per avatar, id 100 + avatar id, price in points).
 * - avatar/mystery_boxes/draw {id, type: 1 single, 2 ten}: spends the price (coins from the
 *   user's gold balance, or tickets), answers 1 or 10 avatars; an avatar already owned (or drawn
 *   earlier in the same ten) is a repeat and turns into points (R 10, SR 30).
 * - avatar/ticket_exchange/info and avatar/exchange_ticket {num}: a ticket costs 10 cat food.
 * - avatar/point_shop/exchange {id}: buys a point-shop avatar not owned yet with points.
 */
public final class AvatarApi {
    public static final int RET_NO_SUCH_AVATAR = 1901;
    public static final int RET_NOT_OWNED = 1902;
    public static final int RET_NO_SUCH_BOX = 1903;
    public static final int RET_NOT_ENOUGH_COINS = 1904;
    public static final int RET_NOT_ENOUGH_TICKETS = 1905;
    public static final int RET_NOT_ENOUGH_POINTS = 1906;
    public static final int RET_NOT_ENOUGH_CAT_FOOD = 1907;
    public static final int RET_OWNED = 1908;
    public static final int RARE_R = 2;
    public static final int RARE_SR = 3;
    public static final int PAY_COINS = 0;
    public static final int PAY_TICKETS = 1;
    public static final int PAY_POINTS = 2;
    public static final int DRAW_SINGLE = 1;
    public static final int DRAW_TEN = 2;
    public static final int CAT_FOOD_PER_TICKET = 10;
    public static final int SHOP_ID_BASE = 100;

    /** id, name, rarity, colour */
    static final Object[][] AVATARS = {
            {1, "Red fox", RARE_SR, 0xE53935}, {2, "Green frog", RARE_R, 0x43A047},
            {3, "Blue whale", RARE_R, 0x1E88E5}, {4, "Yellow chick", RARE_R, 0xFDD835},
            {5, "Purple cat", RARE_SR, 0x8E24AA}, {6, "Grey wolf", RARE_R, 0x757575},
    };

    /** A box: id, title, cell type (1 big, 0 small), currency, single price, ten price, SR chance in %. */
    static final Object[][] BOXES = {
            {1, "Coin box", 1, PAY_COINS, 20, 180, 10},
            {2, "Ticket box", 0, PAY_TICKETS, 1, 10, 5},
    };

    private static final class Wallet {
        long tickets;
        long points;
        /** avatar ids, in the order they were got */
        final Set<Integer> owned = new LinkedHashSet<>();
        int worn;
    }

    private final BackendServer backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Wallet> wallets = new HashMap<>();

    AvatarApi(BackendServer backend) {
        this.backend = backend;
        HttpApi http = backend.http();
        http.route("GET", "avatar/image/*", false, this::image);
        http.route("GET", "avatar/user/have", true, this::myAvatars);
        http.route("POST", "avatar/user/use", true, this::useAvatar);
        http.route("GET", "avatar/mystery_boxes/index", true, this::boxIndex);
        http.route("POST", "avatar/mystery_boxes/draw", true, this::draw);
        http.route("GET", "avatar/ticket_exchange/info", true, this::ticketInfo);
        http.route("POST", "avatar/exchange_ticket", true, this::exchangeTickets);
        http.route("POST", "avatar/point_shop/exchange", true, this::pointShop);
    }

    private Wallet wallet(String pfid) {
        return wallets.computeIfAbsent(pfid, k -> new Wallet());
    }

    /** Gives the user tickets (a test's own set-up, or the room side). */
    public synchronized void addTickets(String pfid, long count) {
        wallet(pfid).tickets += count;
    }

    public synchronized long tickets(String pfid) {
        return wallet(pfid).tickets;
    }

    public synchronized long points(String pfid) {
        return wallet(pfid).points;
    }

    /** Gives the user an avatar (a test's own set-up). */
    public synchronized void addAvatar(String pfid, int avatarId) {
        wallet(pfid).owned.add(avatarId);
    }

    /** The avatar ids the user owns, in the order got. */
    public synchronized List<Integer> owned(String pfid) {
        return new ArrayList<>(wallet(pfid).owned);
    }

    private static Object[] avatar(int id) {
        for (Object[] avatar : AVATARS) {
            if ((Integer) avatar[0] == id) {
                return avatar;
            }
        }
        return null;
    }

    private String imageUrl(Object id) {
        return backend.httpUrl() + "/avatar/image/" + id + ".png";
    }

    /** Solid pictures: {avatar id}.png in the avatar's colour, box_{id}.png for box covers. */
    private Object image(HttpApi.Request request) {
        String name = request.path.substring("/avatar/image/".length());
        Color color = null;
        if (name.matches("box_[0-9]+\\.png")) {
            color = name.equals("box_1.png") ? new Color(0xFFB300) : new Color(0x00897B);
        } else if (name.matches("[0-9]+\\.png")) {
            Object[] avatar = avatar(Integer.parseInt(name.substring(0, name.length() - 4)));
            color = avatar == null ? null : new Color((Integer) avatar[3]);
        }
        if (color == null) {
            return new HttpApi.Raw(404, "text/plain; charset=utf-8", "no such image".getBytes());
        }
        return new HttpApi.Raw(200, "image/png", CommonApi.png(96, 96, color));
    }

    // ---- #117, #118 my avatars

    private Map<String, Object> avatarItem(String pfid, Object[] avatar, int state) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("pfid", pfid);
        item.put("avatar_id", avatar[0]);
        item.put("image", imageUrl(avatar[0]));
        item.put("op_show", "0");
        item.put("des", avatar[1]);
        item.put("rare", avatar[2]);
        item.put("state", state);
        item.put("mark", "");
        return item;
    }

    private synchronized Object myAvatars(HttpApi.Request request) {
        String pfid = request.user.pfid;
        Wallet wallet = wallet(pfid);
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> worn = null;
        for (int id : wallet.owned) {
            Map<String, Object> item = avatarItem(pfid, avatar(id), id == wallet.worn ? 1 : 2);
            list.add(item);
            if (id == wallet.worn) {
                worn = item;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("default", worn);
        data.put("list", list);
        data.put("faq_action", ApiParams.webAction(backend.httpUrl() + "/h5/avatar/faq.html"));
        data.put("achievement_url", backend.httpUrl() + "/h5/avatar/achievement.html");
        data.put("action", ApiParams.action(44, null));
        return data;
    }

    /** Wears the avatar; each live room the user is in gets update_avatar_info {user: AvatarUserInfo}. */
    private Object useAvatar(HttpApi.Request request) throws HttpApi.ApiException {
        Object worn = wear(request);
        RoomStore rooms = backend.rooms();
        for (RoomStore.Room room : rooms.liveRoomsWith(request.user.pfid)) {
            backend.roomSockets().roomEvent(room, "update_avatar_info",
                    RoomStore.map("user", rooms.avatarUser(room, request.user.pfid)));
        }
        return worn;
    }

    private synchronized Object wear(HttpApi.Request request) throws HttpApi.ApiException {
        int id = ApiParams.intParam(request, "avatar_id");
        Object[] avatar = avatar(id);
        if (avatar == null) {
            throw new HttpApi.ApiException(RET_NO_SUCH_AVATAR, "no such avatar");
        }
        Wallet wallet = wallet(request.user.pfid);
        if (!wallet.owned.contains(id)) {
            throw new HttpApi.ApiException(RET_NOT_OWNED, "you do not own this avatar");
        }
        wallet.worn = id;
        request.user.avatarIcon = imageUrl(id);
        request.user.avatarRare = (Integer) avatar[2];
        return new HttpApi.Reply(null, "Avatar on", null);
    }

    // ---- #119, #120 boxes

    private static Object[] box(int id) {
        for (Object[] box : BOXES) {
            if ((Integer) box[0] == id) {
                return box;
            }
        }
        return null;
    }

    private static int shopPrice(Object[] avatar) {
        return (Integer) avatar[2] == RARE_SR ? 300 : 100;
    }

    private static Map<String, Object> lottery(String title, int id, int count, int currency) {
        Map<String, Object> lottery = new LinkedHashMap<>();
        lottery.put("title", title);
        lottery.put("id", id);
        lottery.put("count", count);
        lottery.put("type", currency);
        lottery.put("alter_desc", currency == PAY_COINS ? "Spend " + count + " coins?"
                : currency == PAY_TICKETS ? "Spend " + count + " ticket(s)?" : "Spend " + count + " points?");
        return lottery;
    }

    private synchronized Object boxIndex(HttpApi.Request request) {
        UserStore.User user = request.user;
        Wallet wallet = wallet(user.pfid);
        List<Map<String, Object>> boxes = new ArrayList<>();
        for (Object[] box : BOXES) {
            int id = (Integer) box[0];
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("type", box[2]);
            item.put("cover", imageUrl("box_" + id));
            item.put("theme_url", "");
            item.put("tag", "");
            item.put("label", "SR " + box[6] + "%");
            item.put("single", lottery("Draw 1", id, (Integer) box[4], (Integer) box[3]));
            item.put("ten", lottery("Draw 10", id, (Integer) box[5], (Integer) box[3]));
            item.put("des", box[1]);
            boxes.add(item);
        }
        List<Map<String, Object>> shop = new ArrayList<>();
        for (Object[] avatar : AVATARS) {
            int id = SHOP_ID_BASE + (Integer) avatar[0];
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("type", 0);
            item.put("cover", imageUrl(avatar[0]));
            item.put("theme_url", "");
            item.put("tag", wallet.owned.contains((Integer) avatar[0]) ? "Owned" : "");
            item.put("label", (Integer) avatar[2] == RARE_SR ? "SR" : "R");
            item.put("single", lottery("Exchange", id, shopPrice(avatar), PAY_POINTS));
            item.put("des", avatar[1]);
            shop.add(item);
        }
        List<Map<String, Object>> tabs = new ArrayList<>();
        tabs.add(tab(1, "Boxes", "A repeat turns into points", boxes));
        tabs.add(tab(2, "Point shop", "Exchange points for avatars", shop));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", (long) user.goldBalance());
        data.put("integral", wallet.points);
        data.put("ticket", wallet.tickets);
        data.put("tab", tabs);
        data.put("record_url", backend.httpUrl() + "/h5/box/record.html");
        data.put("integral_url", backend.httpUrl() + "/h5/box/points.html");
        data.put("description_url", backend.httpUrl() + "/h5/box/rules.html");
        data.put("avatar", wallet.worn != 0 ? imageUrl(wallet.worn) : user.headimg);
        data.put("action", ApiParams.action(43, null));
        return data;
    }

    private static Map<String, Object> tab(int type, String title, String tips, List<Map<String, Object>> list) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("type", type);
        tab.put("title", title);
        tab.put("tips", tips);
        tab.put("list", list);
        return tab;
    }

    private Object draw(HttpApi.Request request) throws HttpApi.ApiException {
        Object[] box = box(ApiParams.intParam(request, "id"));
        int type = ApiParams.intParam(request, "type");
        if (box == null) {
            throw new HttpApi.ApiException(RET_NO_SUCH_BOX, "no such box");
        }
        if (type != DRAW_SINGLE && type != DRAW_TEN) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad draw type");
        }
        int count = type == DRAW_SINGLE ? 1 : 10;
        int price = (Integer) box[type == DRAW_SINGLE ? 4 : 5];
        UserStore.User user = request.user;
        List<Map<String, Object>> list = new ArrayList<>();
        int fresh = 0;
        int points = 0;
        synchronized (this) {
            Wallet wallet = wallet(user.pfid);
            if ((Integer) box[3] == PAY_TICKETS) {
                if (wallet.tickets < price) {
                    throw new HttpApi.ApiException(RET_NOT_ENOUGH_TICKETS, "not enough tickets");
                }
                wallet.tickets -= price;
            } else if (!user.spendGold(price)) {
                throw new HttpApi.ApiException(RET_NOT_ENOUGH_COINS, "not enough coins");
            }
            for (int i = 0; i < count; i++) {
                Object[] avatar = pick((Integer) box[6]);
                int id = (Integer) avatar[0];
                boolean repeat = !wallet.owned.add(id);
                int worth = (Integer) avatar[2] == RARE_SR ? 30 : 10;
                if (repeat) {
                    wallet.points += worth;
                    points += worth;
                } else {
                    fresh++;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", id);
                item.put("rare", avatar[2]);
                item.put("repeat", repeat ? 1 : 0);
                item.put("mark", repeat ? "+" + worth + " points" : "New");
                item.put("webp", "");
                item.put("image", imageUrl(id));
                item.put("ten_draw_image", imageUrl(id));
                item.put("des", avatar[1]);
                item.put("op_show", "0");
                list.add(item);
            }
        }
        backend.tasks().complete(user.pfid, TaskApi.TASK_DRAW_BOX);
        BackendServer.log(user.pfid + " drew box " + box[0] + " x" + count + " for " + price
                + ((Integer) box[3] == PAY_TICKETS ? " tickets" : " coins"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg", fresh + " new avatar(s)" + (points > 0 ? ", " + points + " points from repeats" : ""));
        data.put("list", list);
        return data;
    }

    /** An avatar at random: SR with srPercent chance, else R; equal chances within a rarity. */
    private Object[] pick(int srPercent) {
        int rare = random.nextInt(100) < srPercent ? RARE_SR : RARE_R;
        List<Object[]> pool = new ArrayList<>();
        for (Object[] avatar : AVATARS) {
            if ((Integer) avatar[2] == rare) {
                pool.add(avatar);
            }
        }
        return pool.get(random.nextInt(pool.size()));
    }

    // ---- #121, #122 tickets

    private Object ticketInfo(HttpApi.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cat_food", request.user.catFood());
        data.put("multiple", CAT_FOOD_PER_TICKET);
        data.put("expired_desc", "");
        data.put("content", "Earn cat food with daily tasks. ");
        data.put("exchange_desc", CAT_FOOD_PER_TICKET + " cat food = 1 ticket");
        data.put("action_title", "Daily tasks");
        data.put("action", ApiParams.action(20, null));
        return data;
    }

    private Object exchangeTickets(HttpApi.Request request) throws HttpApi.ApiException {
        int num = ApiParams.intParam(request, "num");
        if (num < 1) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad num");
        }
        synchronized (this) {
            if (!request.user.spendCatFood((long) num * CAT_FOOD_PER_TICKET)) {
                throw new HttpApi.ApiException(RET_NOT_ENOUGH_CAT_FOOD, "not enough cat food");
            }
            Wallet wallet = wallet(request.user.pfid);
            wallet.tickets += num;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ticket", wallet.tickets);
            return data;
        }
    }

    // ---- #123 point shop

    private synchronized Object pointShop(HttpApi.Request request) throws HttpApi.ApiException {
        Object[] avatar = avatar(ApiParams.intParam(request, "id") - SHOP_ID_BASE);
        if (avatar == null) {
            throw new HttpApi.ApiException(RET_NO_SUCH_AVATAR, "no such item");
        }
        Wallet wallet = wallet(request.user.pfid);
        int id = (Integer) avatar[0];
        if (wallet.owned.contains(id)) {
            throw new HttpApi.ApiException(RET_OWNED, "you own this avatar already");
        }
        int price = shopPrice(avatar);
        if (wallet.points < price) {
            throw new HttpApi.ApiException(RET_NOT_ENOUGH_POINTS, "not enough points");
        }
        wallet.points -= price;
        wallet.owned.add(id);
        return new HttpApi.Reply(null, avatar[1] + " is yours", null);
    }
}

/*
 * Backend replacement: part of the stand-in for the app's server (the home feed of live rooms,
 * its topic tabs, the followed-rooms page and the friend-room list), state in memory. Written from
 * the client's calls (shared/survey/net.md §2 C #47 and D #48–#51; MixListViewModel, the home
 * block views, FollowActivity, FriendRoomListFragment), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home calls (net.md #47–#51), built from the live rooms of RoomStore:
 * - the home tabs of voiceapp/system/config (voiceapp/home/list: hot, the most popular first;
 *   voiceapp/home/list/new: newest first) and the topic tabs of voiceapp/home/list/tag_list
 *   (api voiceapp/home/list/tag/{tag_id}) answer a list of MixBlockEntity: a big room (109), a
 *   title bar with the other rooms (104), on the hot tab the home ad (106, which the client pops
 *   up) and the topic grid (108), and a closing alert (110) that ends paging. sex filters by the
 *   anchor's sex (1, 2; 0 all).
 * - voiceapp/home/follow {page, psize}: the live rooms of anchors the caller follows, and when
 *   there are none, other live rooms as recommend.
 * - voiceapp/home/follow/dynamic: the followed users who are live, as UserItemInfoBean.
 * - agent/room/my_list: the rooms of the caller and of the caller's friends (st 1 live, 0 not),
 *   live ones first.
 */
public final class HomeApi {
    public static final int BLOCK_SMALL_ROOMS = 104;
    public static final int BLOCK_HOME_AD = 106;
    public static final int BLOCK_TOPICS = 108;
    public static final int BLOCK_BIG_ROOM = 109;
    public static final int BLOCK_END = 110;
    public static final int RECOMMEND_MAX = 10;

    private final BackendServer backend;
    private final UserApi userApi;

    HomeApi(BackendServer backend, UserApi userApi) {
        this.backend = backend;
        this.userApi = userApi;
        HttpApi http = backend.http();
        http.route("POST", "voiceapp/home/list", true, request -> blocks(request, hot(), true));
        http.route("POST", "voiceapp/home/list/new", true, request -> blocks(request, newest(), false));
        http.route("POST", "voiceapp/home/list/tag/*", true, this::tagBlocks);
        http.route("GET", "voiceapp/home/list/tag_list", true, request -> tabs());
        http.route("GET", "voiceapp/home/follow", true, this::follow);
        http.route("GET", "voiceapp/home/follow/dynamic", true, this::dynamic);
        http.route("POST", "agent/room/my_list", true, this::friendRooms);
    }

    /** The room as MixBlockData {user, room: HomeRoomInfo, action}. */
    Map<String, Object> block(RoomStore.Room room, String from) {
        UserStore.User anchor = backend.users().get(room.anchorPfid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", anchor == null ? null : userApi.profile(anchor));
        data.put("room", backend.rooms().homeRoom(room));
        data.put("action", ApiParams.roomAction(room, from));
        return data;
    }

    /** Live rooms, the most popular first. */
    private List<RoomStore.Room> hot() {
        return backend.rooms().live();
    }

    /** Live rooms, the latest started first. */
    private List<RoomStore.Room> newest() {
        List<RoomStore.Room> rooms = backend.rooms().live();
        rooms.sort((a, b) -> Long.compare(b.startedAt, a.startedAt));
        return rooms;
    }

    private Object tagBlocks(HttpApi.Request request) throws HttpApi.ApiException {
        String tagId = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (RoomStore.tagName(tagId) == null) {
            throw new HttpApi.ApiException(HttpApi.RET_NOT_FOUND, "no such topic");
        }
        List<RoomStore.Room> rooms = new ArrayList<>();
        for (RoomStore.Room room : hot()) {
            if (room.tagId.equals(tagId)) {
                rooms.add(room);
            }
        }
        return blocks(request, rooms, false);
    }

    private Object blocks(HttpApi.Request request, List<RoomStore.Room> rooms, boolean withTopics)
            throws HttpApi.ApiException {
        int sex = ApiParams.intParam(request, "sex", 0);
        List<Map<String, Object>> shown = new ArrayList<>();
        RoomStore.Room big = null;
        for (RoomStore.Room room : rooms) {
            UserStore.User anchor = backend.users().get(room.anchorPfid);
            if (anchor != null && (sex != 1 && sex != 2 || anchor.sex == sex)) {
                shown.add(block(room, "live_list"));
                big = big == null ? room : big;
            }
        }
        List<Map<String, Object>> blocks = new ArrayList<>();
        if (!shown.isEmpty()) {
            // the big room's card plays the room's audio on the list: its trtc block for the caller
            @SuppressWarnings("unchecked")
            Map<String, Object> bigRoom = (Map<String, Object>) shown.get(0).get("room");
            bigRoom.put("trtc", backend.rooms().trtc(big, request.user.pfid));
            blocks.add(entity(BLOCK_BIG_ROOM, null, shown.subList(0, 1)));
        }
        if (withTopics) {
            Map<String, Object> banner = new LinkedHashMap<>();
            banner.put("cover", backend.common().fileUrl(CommonApi.HOME_AD));
            banner.put("id", 1);
            banner.put("height_ratio", 0.75);
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("banner", banner);
            ad.put("action", ApiParams.webAction(backend.httpUrl() + CommonApi.EVENT_PAGE));
            blocks.add(entity(BLOCK_HOME_AD, null, Collections.singletonList(ad)));
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Map<String, Object> tab : tabs()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("tab", tab);
                topics.add(item);
            }
            blocks.add(entity(BLOCK_TOPICS, titleBar("Topics"), topics));
        }
        if (shown.size() > 1) {
            blocks.add(entity(BLOCK_SMALL_ROOMS, titleBar("Live now"), shown.subList(1, shown.size())));
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("img", backend.httpUrl() + "/files/res/cell_bg_1.png");
        config.put("msg", shown.isEmpty() ? "Nobody is live here right now" : "That's all for now");
        config.put("height_ratio", 0.5);
        Map<String, Object> end = new LinkedHashMap<>();
        end.put("config", config);
        blocks.add(entity(BLOCK_END, null, Collections.singletonList(end)));
        return blocks;
    }

    private static Map<String, Object> entity(int type, Map<String, Object> titleBar, List<Map<String, Object>> list) {
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("type", type);
        if (titleBar != null) {
            entity.put("title_bar", titleBar);
        }
        entity.put("list", new ArrayList<>(list));
        return entity;
    }

    private static Map<String, Object> titleBar(String title) {
        Map<String, Object> bar = new LinkedHashMap<>();
        bar.put("left_title", title);
        bar.put("right_title", "");
        bar.put("right_icon", "");
        bar.put("timer", 0);
        bar.put("id", 0);
        return bar;
    }

    /** The topic tabs (MixTab {id, title, icon, api}). */
    private List<Map<String, Object>> tabs() {
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (String[] tag : RoomStore.TAGS) {
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("id", Integer.parseInt(tag[0]));
            tab.put("title", tag[1]);
            tab.put("icon", backend.httpUrl() + "/files/res/template_" + (Integer.parseInt(tag[0]) % 2 + 1) + ".png");
            tab.put("api", "voiceapp/home/list/tag/" + tag[0]);
            tabs.add(tab);
        }
        return tabs;
    }

    // ---- #48, #49 followed rooms

    private List<RoomStore.Room> followedLive(String pfid) {
        List<RoomStore.Room> rooms = new ArrayList<>();
        for (String followed : backend.relations().following(pfid)) {
            RoomStore.Room room = backend.rooms().liveOf(followed);
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    private Object follow(HttpApi.Request request) throws HttpApi.ApiException {
        String self = request.user.pfid;
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomStore.Room room : followedLive(self)) {
            list.add(block(room, "follow"));
        }
        Map<String, Object> data = ApiParams.pageHead(list, ApiParams.page(request), ApiParams.psize(request));
        List<Map<String, Object>> recommend = new ArrayList<>();
        if (list.isEmpty()) {
            for (RoomStore.Room room : hot()) {
                if (!room.anchorPfid.equals(self) && recommend.size() < RECOMMEND_MAX) {
                    recommend.add(block(room, "live_list"));
                }
            }
        }
        data.put("recommend", recommend);
        return data;
    }

    private Object dynamic(HttpApi.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomStore.Room room : followedLive(request.user.pfid)) {
            UserStore.User anchor = backend.users().get(room.anchorPfid);
            if (anchor != null) {
                list.add(userApi.item(anchor, request.user));
            }
        }
        return list;
    }

    // ---- #47 friend rooms

    private Object friendRooms(HttpApi.Request request) {
        List<String> owners = new ArrayList<>();
        owners.add(request.user.pfid);
        owners.addAll(backend.relations().friends(request.user.pfid));
        List<RoomStore.Room> rooms = new ArrayList<>();
        for (String owner : owners) {
            RoomStore.Room room = backend.rooms().ofAnchor(owner);
            if (room != null) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> a.isLive() != b.isLive() ? (a.isLive() ? -1 : 1) : Long.compare(b.startedAt, a.startedAt));
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomStore.Room room : rooms) {
            UserStore.User anchor = backend.users().get(room.anchorPfid);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("live_id", room.liveId);
            item.put("pfid", room.anchorPfid);
            item.put("title", room.title);
            item.put("nickname", anchor == null ? "" : anchor.nickname);
            item.put("headimg", anchor == null ? "" : anchor.headimg);
            item.put("st", room.isLive() ? 1 : 0);
            item.put("start_time", ApiParams.time(room.startedAt));
            item.put("action", ApiParams.roomAction(room, "friend_room"));
            list.add(item);
        }
        return ApiParams.pageHead(list, 1, Math.max(1, list.size()));
    }
}

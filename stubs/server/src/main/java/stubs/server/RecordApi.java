/*
 * Backend replacement: part of the stand-in for the app's server (going live: the prepare page,
 * opening the creator's room and ending it with its figures), state in memory. Written from the
 * client's calls (shared/survey/net.md §2 J #124–#126; RecordPrepareFragment, RecordEndFragment,
 * RoomRepository), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Going live (net.md #124–#126):
 * - voiceapp/anchor/live/prepare: RoomPrepareInfo with the anchor's last title, cover and topic,
 *   the topics (tag_list), the templates the anchor may use and suggested titles.
 * - voiceapp/anchor/live/start {tag_id, public, title, cover, pushText, bl, sdk, room_template_type}:
 *   a known topic, a title, an uploaded cover and an own template are needed; opens the creator's
 *   room (one per anchor, its live_id kept across lives) and answers RoomAnchorInfo.
 * - voiceapp/anchor/live/end {live_id (absent: the caller's room)}: only the room's anchor ends
 *   it; answers RecordEndInfo: new followers, shares and income during this live, its length in
 *   seconds.
 */
public final class RecordApi {
    public static final int RET_NOT_ANCHOR = 2001;
    public static final int RET_NOT_LIVE = 2002;
    public static final int TITLE_MAX = 20;
    public static final int SEATS = 8;
    static final String[] TITLE_POOL = {
            "Come and chat", "Night talk", "Songs and stories", "Looking for friends", "Game night",
    };

    private final BackendServer backend;
    private final UserApi userApi;

    RecordApi(BackendServer backend, UserApi userApi) {
        this.backend = backend;
        this.userApi = userApi;
        HttpApi http = backend.http();
        http.route("GET", "voiceapp/anchor/live/prepare", true, this::prepare);
        http.route("POST", "voiceapp/anchor/live/start", true, this::start);
        http.route("POST", "voiceapp/anchor/live/end", true, this::end);
    }

    private Object prepare(HttpApi.Request request) {
        LiveRooms.Room room = backend.liveRooms().ofAnchor(request.user.pfid);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String[] tag : LiveRooms.TAGS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tag_id", tag[0]);
            item.put("tag_name", tag[1]);
            tags.add(item);
        }
        List<Map<String, Object>> templates = new ArrayList<>();
        for (int i = 0; i < LiveRooms.TEMPLATES.size(); i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", LiveRooms.TEMPLATES.get(i));
            item.put("name", LiveRooms.TEMPLATE_NAMES[i]);
            templates.add(item);
        }
        List<Map<String, Object>> titles = new ArrayList<>();
        for (String title : TITLE_POOL) {
            titles.add(Collections.singletonMap("title", title));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pfid", request.user.pfid);
        data.put("cover", room == null ? "" : room.cover);
        data.put("title", room == null ? "" : room.title);
        data.put("tag_id", room == null ? "" : room.tagId);
        data.put("tag_name", room == null || room.tagName() == null ? "" : room.tagName());
        data.put("push_text", room == null ? "" : room.pushText);
        data.put("tag_list", tags);
        data.put("room_template_own", templates);
        data.put("title_pool", titles);
        return data;
    }

    private Object start(HttpApi.Request request) throws HttpApi.ApiException {
        String tagId = request.required("tag_id");
        String title = request.required("title");
        String cover = request.required("cover");
        int template = ApiParams.intParam(request, "room_template_type");
        if (LiveRooms.tagName(tagId) == null) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "please pick a topic");
        }
        if (title.codePointCount(0, title.length()) > TITLE_MAX) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "the title may have at most " + TITLE_MAX + " characters");
        }
        if (!cover.startsWith("http://") && !cover.startsWith("https://")) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "please upload a cover");
        }
        if (!LiveRooms.TEMPLATES.contains(template)) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "unknown room template");
        }
        LiveRooms.Room room = backend.liveRooms().open(request.user.pfid, title, cover, tagId, template);
        room.pushText = ApiParams.text(request, "pushText");
        room.isPublic = ApiParams.intParam(request, "public", 0);
        backend.tasks().complete(request.user.pfid, TaskApi.TASK_GO_LIVE);
        return anchorInfo(room, request.user);
    }

    /**
     * RoomAnchorInfo for the creator entering the room just opened: the anchor, the room, empty
     * seats and the RTC room.
     */
    private Map<String, Object> anchorInfo(LiveRooms.Room room, UserStore.User anchor) {
        Map<String, Object> user = userApi.profile(anchor);
        user.put("say_title", Collections.emptyList());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("live_id", room.liveId);
        info.put("live_key", room.liveKey());
        info.put("title", room.title);
        info.put("cover", room.cover);
        info.put("audience", 0);
        info.put("user_total_p", 0);
        info.put("user_cnt_p", 0);
        info.put("popularity", backend.relations().followers(anchor.pfid).size());
        info.put("bgi_url", "");
        info.put("bgi", Collections.emptyList());
        info.put("notice", "");
        info.put("welcome_words_str", "");
        info.put("live_state", 1);
        info.put("temporarily_status", 0);
        info.put("room_template_type", room.templateType);
        info.put("income_live", room.income());
        List<Map<String, Object>> seats = new ArrayList<>();
        for (int position = 1; position <= SEATS; position++) {
            Map<String, Object> seat = new LinkedHashMap<>();
            seat.put("position", position);
            seat.put("enable", true);
            seats.add(seat);
        }
        Map<String, Object> linkMic = new LinkedHashMap<>();
        linkMic.put("cur_game_step", 0);
        linkMic.put("mic_position", seats);
        linkMic.put("avatar_mic_position", Collections.emptyList());
        linkMic.put("my_rtc_status", 0);
        linkMic.put("my_mute_status", 0);
        linkMic.put("mic_boss_status", 0);
        linkMic.put("curHostUid", anchor.pfid);
        Map<String, Object> trtc = new LinkedHashMap<>();
        trtc.put("appid", 0);
        trtc.put("bizId", 0);
        trtc.put("roomid", room.liveId);
        trtc.put("sign", UserStore.sha256(anchor.pfid + ":" + room.liveId + ":" + room.liveKey()));
        trtc.put("streamid", room.liveId + "_" + anchor.pfid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("anchor", userApi.profile(anchor));
        data.put("user", user);
        data.put("room", info);
        data.put("link_mic", linkMic);
        data.put("trtc", trtc);
        data.put("red_pay_st", 0);
        return data;
    }

    private Object end(HttpApi.Request request) throws HttpApi.ApiException {
        String liveId = ApiParams.text(request, "live_id");
        LiveRooms.Room room = liveId.isEmpty() ? backend.liveRooms().ofAnchor(request.user.pfid)
                : backend.liveRooms().get(liveId);
        if (room == null || !room.anchorPfid.equals(request.user.pfid)) {
            throw new HttpApi.ApiException(RET_NOT_ANCHOR, "only the room's anchor can end it");
        }
        if (!backend.liveRooms().end(room)) {
            throw new HttpApi.ApiException(RET_NOT_LIVE, "this room is not live");
        }
        int shares = 0;
        for (Map<String, String> share : backend.common().shares()) {
            if (room.liveId.equals(share.get("live_id")) && Long.parseLong(share.get("ts")) >= room.startedAt()) {
                shares++;
            }
        }
        UserStore.User anchor = request.user;
        Map<String, Object> shareBean = new LinkedHashMap<>();
        shareBean.put("share_id", room.liveId);
        shareBean.put("imgurl", room.cover);
        shareBean.put("url", backend.httpUrl() + "/h5/share/room.html?live_id=" + room.liveId);
        shareBean.put("title", room.title);
        shareBean.put("des", anchor.nickname + " was live");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("headimg", anchor.headimg);
        data.put("nickname", anchor.nickname);
        data.put("last_total_in", room.income());
        data.put("share_new", shares);
        data.put("follow_new", backend.relations().followersSince(anchor.pfid, room.startedAt()));
        data.put("live_duration", Math.max(0, (room.endedAt() - room.startedAt()) / 1000));
        data.put("share", shareBean);
        return data;
    }
}

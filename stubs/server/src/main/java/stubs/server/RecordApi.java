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
 *   room in RoomStore (one per anchor, its live_id kept across lives) and answers RoomApi's
 *   RoomAnchorInfo.
 * - voiceapp/anchor/live/end {live_id (absent: the caller's room)}: only the room's anchor ends
 *   it (RoomApi.endLive); answers RecordEndInfo: new followers, shares and the gift income of
 *   this live, its length in seconds.
 */
public final class RecordApi {
    public static final int RET_NOT_ANCHOR = 2001;
    public static final int RET_NOT_LIVE = 2002;
    public static final int TITLE_MAX = 20;
    static final String[] TITLE_POOL = {
            "Come and chat", "Night talk", "Songs and stories", "Looking for friends", "Game night",
    };

    private final BackendServer backend;

    RecordApi(BackendServer backend) {
        this.backend = backend;
        HttpApi http = backend.http();
        http.route("GET", "voiceapp/anchor/live/prepare", true, this::prepare);
        http.route("POST", "voiceapp/anchor/live/start", true, this::start);
        http.route("POST", "voiceapp/anchor/live/end", true, this::end);
    }

    private Object prepare(HttpApi.Request request) {
        RoomStore.Room room = backend.rooms().ofAnchor(request.user.pfid);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String[] tag : RoomStore.TAGS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tag_id", tag[0]);
            item.put("tag_name", tag[1]);
            tags.add(item);
        }
        List<Map<String, Object>> templates = new ArrayList<>();
        for (int i = 0; i < RoomStore.TEMPLATES.size(); i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", RoomStore.TEMPLATES.get(i));
            item.put("name", RoomStore.TEMPLATE_NAMES[i]);
            templates.add(item);
        }
        List<Map<String, Object>> titles = new ArrayList<>();
        for (String title : TITLE_POOL) {
            titles.add(Collections.singletonMap("title", title));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pfid", request.user.pfid);
        if (room == null) {
            data.put("cover", "");
            data.put("title", "");
            data.put("tag_id", "");
            data.put("tag_name", "");
            data.put("push_text", "");
        } else {
            synchronized (room) {
                data.put("cover", room.cover);
                data.put("title", room.title);
                data.put("tag_id", room.tagId);
                data.put("tag_name", RoomStore.tagName(room.tagId));
                data.put("push_text", room.pushText);
            }
        }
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
        if (RoomStore.tagName(tagId) == null) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "please pick a topic");
        }
        if (title.codePointCount(0, title.length()) > TITLE_MAX) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "the title may have at most " + TITLE_MAX + " characters");
        }
        if (!cover.startsWith("http://") && !cover.startsWith("https://")) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "please upload a cover");
        }
        if (!RoomStore.TEMPLATES.contains(template)) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "unknown room template");
        }
        RoomStore.Room room = backend.rooms().open(request.user, title, cover, tagId, template);
        synchronized (room) {
            room.pushText = ApiParams.text(request, "pushText");
            room.isPublic = ApiParams.intParam(request, "public", 0);
        }
        backend.tasks().complete(request.user.pfid, TaskApi.TASK_GO_LIVE);
        return backend.roomApi().anchorInfo(room, request.user);
    }

    private Object end(HttpApi.Request request) throws HttpApi.ApiException {
        String liveId = ApiParams.text(request, "live_id");
        RoomStore.Room room = liveId.isEmpty() ? backend.rooms().ofAnchor(request.user.pfid)
                : backend.rooms().get(liveId);
        if (room == null || !room.anchorPfid.equals(request.user.pfid)) {
            throw new HttpApi.ApiException(RET_NOT_ANCHOR, "only the room's anchor can end it");
        }
        if (!backend.roomApi().endLive(room)) {
            throw new HttpApi.ApiException(RET_NOT_LIVE, "this room is not live");
        }
        int shares = 0;
        for (Map<String, String> share : backend.common().shares()) {
            if (room.liveId.equals(share.get("live_id")) && Long.parseLong(share.get("ts")) >= room.startedAt) {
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
        synchronized (room) {
            data.put("last_total_in", room.income);
            data.put("share_new", shares);
            data.put("follow_new", backend.relations().followersSince(anchor.pfid, room.startedAt));
            data.put("live_duration", Math.max(0, (room.endedAt - room.startedAt) / 1000));
        }
        data.put("share", shareBean);
        return data;
    }
}

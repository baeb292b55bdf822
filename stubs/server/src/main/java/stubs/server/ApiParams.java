/*
 * Backend replacement: part of the stand-in for the app's server (parameter and paging helpers
 * shared by the user, home, task, avatar, record, pay, youth and room calls). Written from the
 * client's calls (shared/survey/net.md §2), not from any server source.
 */
package stubs.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Form parameters as the client sends them, PageHead pages, actions and dates. */
final class ApiParams {
    static final int DEFAULT_PSIZE = 20;
    static final int MAX_PSIZE = 100;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private ApiParams() {
    }

    /** A required whole-number parameter. */
    static int intParam(HttpApi.Request request, String name) throws HttpApi.ApiException {
        try {
            return Integer.parseInt(request.required(name));
        } catch (NumberFormatException e) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad " + name);
        }
    }

    /** A whole-number parameter, or fallback when it is absent or blank. */
    static int intParam(HttpApi.Request request, String name, int fallback) throws HttpApi.ApiException {
        String value = request.param(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad " + name);
        }
    }

    /** The parameter trimmed, or "" when absent. */
    static String text(HttpApi.Request request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }

    /** The page number asked for: pages count from 1. */
    static int page(HttpApi.Request request) throws HttpApi.ApiException {
        return Math.max(1, intParam(request, "page", 1));
    }

    static int psize(HttpApi.Request request) throws HttpApi.ApiException {
        int psize = intParam(request, "psize", DEFAULT_PSIZE);
        return psize < 1 ? DEFAULT_PSIZE : Math.min(psize, MAX_PSIZE);
    }

    /**
     * One page of all as the client's PageHead {list, pindex, pnum, psize, total}: pindex is the
     * page asked for, pnum the page count (the client stops paging once pindex >= pnum).
     */
    static <T> Map<String, Object> pageHead(List<T> all, int page, int psize) {
        int total = all.size();
        int from = Math.min(total, (page - 1) * psize);
        int to = Math.min(total, from + psize);
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("list", new ArrayList<>(all.subList(from, to)));
        head.put("pindex", page);
        head.put("pnum", (total + psize - 1) / psize);
        head.put("psize", psize);
        head.put("total", total);
        return head;
    }

    /** An ActionEntity {id, param} the client routes. */
    static Map<String, Object> action(int id, Object param) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("id", id);
        action.put("param", param == null ? new LinkedHashMap<>() : param);
        return action;
    }

    /** Action 2 opens a room (param RoomActionInfo {from, pfid, live_id, live_key}). */
    static Map<String, Object> roomAction(RoomStore.Room room, String from) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("from", from);
        param.put("pfid", room.anchorPfid);
        param.put("live_id", room.liveId);
        synchronized (room) {
            param.put("live_key", room.liveKey);
        }
        return action(2, param);
    }

    /** Action 1 opens a web page (param WebIntent {url}). */
    static Map<String, Object> webAction(String url) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("url", url);
        return action(1, param);
    }

    static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    static LocalDate dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    static String minute(long millis) {
        return MINUTE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }
}

/*
 * Backend replacement: stands in for the app's server (config, stickers, share and push
 * callbacks, reports, uploads, downloadable resources and web pages), state in memory, on
 * 127.0.0.1 only. Written from the client's calls (shared/survey/net.md §2 A; lib_common's
 * ApiService, DownloadService and their beans), not from any server source.
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * The calls of lib_common (net.md §2 A, #1–#16):
 * - voiceapp/host/config: every domain is this server's own http URL (the client's
 *   DomainInterceptor swaps scheme, host and port by the Domain header), the socket lists are one
 *   URL each whose path is the namespace (/state, /control_nsp, /chat_nsp).
 * - voiceapp/system/config: home tabs, web paths (served as small pages under /html, /faq, /h5),
 *   system accounts, phone country codes, cities, chat colours and a splash banner whose tap opens
 *   the event page.
 * - stickers per user (the list carries the user's VIP state and, for a non-VIP, the action to the
 *   VIP page), share callbacks, push ids and reports are kept.
 * - uploads: qc_upload_sign hands out a signed PUT URL under /upload/ and the playUrl under
 *   /files/ where the stored bytes are served.
 * - resources: a list of files with their CRC32 (8 lowercase hex digits), served under
 *   /files/res/.
 */
public final class CommonApi {
    public static final int RET_NO_SUCH_STICKER = 1201;
    public static final int RET_BAD_UPLOAD = 1202;
    public static final long UPLOAD_SIGN_LIFETIME_MS = TimeUnit.MINUTES.toMillis(15);
    public static final int MAX_UPLOAD_BYTES = 20 * 1024 * 1024;
    /** The event page the splash ad, the home ad and the room's banner open. */
    static final String EVENT_PAGE = "/h5/event/index.html";
    /** The hour rank's page: the room's top bar (hour_rank_url) and the room's banner open it. */
    static final String HOUR_RANK_PAGE = "/h5/rank/hour.html";
    /** The home ad's picture, below /files/. */
    static final String HOME_AD = "res/home_ad.png";
    static final List<String> UPLOAD_TYPES =
            Arrays.asList("face", "cover", "chatroom", "user", "sticker", "u_voice");

    /** A file the server serves by GET under /files/. */
    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;
        public final String owner;

        StoredFile(String contentType, byte[] bytes, String owner) {
            this.contentType = contentType;
            this.bytes = bytes;
            this.owner = owner;
        }
    }

    /** A report a user filed (voiceapp/room/report/report_user). */
    public static final class Report {
        public final String from;
        public final String toPfid;
        public final String reportId;
        public final String liveId;
        public final String content;
        public final long ts = System.currentTimeMillis();

        Report(String from, String toPfid, String reportId, String liveId, String content) {
            this.from = from;
            this.toPfid = toPfid;
            this.reportId = reportId;
            this.liveId = liveId;
            this.content = content;
        }
    }

    private static final class PendingUpload {
        final String sign;
        final String contentType;
        final String owner;
        final long expiresAt;

        PendingUpload(String sign, String contentType, String owner) {
            this.sign = sign;
            this.contentType = contentType;
            this.owner = owner;
            this.expiresAt = System.currentTimeMillis() + UPLOAD_SIGN_LIFETIME_MS;
        }
    }

    private static final class Sticker {
        final String resId;
        final String src;
        final String ratio;

        Sticker(String resId, String src, String ratio) {
            this.resId = resId;
            this.src = src;
            this.ratio = ratio;
        }
    }

    private static final class Resource {
        final long id;
        final int version;
        final int type;
        final String name;
        final String fileName;

        Resource(long id, int version, int type, String name, String fileName) {
            this.id = id;
            this.version = version;
            this.type = type;
            this.name = name;
            this.fileName = fileName;
        }
    }

    private final BackendServer backend;
    /** path below /files/ -> file */
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** path below /upload/ (= below /files/) -> the signed PUT it awaits */
    private final Map<String, PendingUpload> uploads = new ConcurrentHashMap<>();
    private final Map<String, List<Sticker>> stickers = new ConcurrentHashMap<>();
    private final AtomicLong nextStickerId = new AtomicLong(1);
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<>());
    private final List<Resource> resources = Collections.synchronizedList(new ArrayList<>());

    CommonApi(BackendServer backend) {
        this.backend = backend;
        seedFiles();
        HttpApi http = backend.http();
        http.route("GET", "voiceapp/host/config", false, this::hostConfig);
        http.route("GET", "voiceapp/system/config", false, this::systemConfig);
        http.route("GET", "voiceapp/emoticon/lists", true, this::stickerList);
        http.route("POST", "voiceapp/emoticon/top", true, this::stickersToTop);
        http.route("POST", "voiceapp/emoticon/create", true, this::createSticker);
        http.route("POST", "voiceapp/emoticon/del", true, this::deleteStickers);
        http.route("POST", "system/share/callback", true, this::shareCallback);
        http.route("POST", "voiceapp/push/change_id", true, this::changePushId);
        http.route("GET", "voiceapp/room/report/options", false, request -> reportOptions());
        http.route("POST", "voiceapp/room/report/report_user", true, this::reportUser);
        http.route("POST", "voiceapp/user/qc_upload_sign", true, this::uploadSign);
        http.route("PUT", "upload/*", false, this::upload);
        http.route("GET", "files/*", false, this::serveFile);
        http.route("POST", "voiceapp/resource/list", false, request -> resourceList());
        for (String root : new String[]{"html/*", "faq/*", "h5/*"}) {
            http.route("GET", root, false, this::webPage);
        }
    }

    // ---- #1, #2 configuration

    private Object hostConfig(HttpApi.Request request) {
        String self = backend.httpUrl();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("passport_domain", self);
        data.put("api_domain", self);
        data.put("user_domain", self);
        data.put("h5_domain", self);
        data.put("event_domain", self);
        data.put("state_server_list", Collections.singletonList(backend.socketUrl(SocketServer.NSP_STATE)));
        data.put("ctl_server_list", Collections.singletonList(backend.socketUrl(SocketServer.NSP_CONTROL)));
        data.put("chat_server_list", Collections.singletonList(backend.socketUrl(SocketServer.NSP_CHAT)));
        return data;
    }

    private Object systemConfig(HttpApi.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("cover", fileUrl("res/splash.png"));
        banner.put("id", 1);
        banner.put("height_ratio", 0.5625);
        Map<String, Object> opening = new LinkedHashMap<>();
        opening.put("banner", banner);
        opening.put("ad_stay_time", 3);
        opening.put("action", ApiParams.webAction(backend.httpUrl() + EVENT_PAGE));
        data.put("app_opening", opening);
        data.put("home_tab", Arrays.asList(
                homeTab(1, "Hot", 1, "voiceapp/home/list"),
                homeTab(2, "New", 0, "voiceapp/home/list/new")));
        Map<String, Object> html = new LinkedHashMap<>();
        html.put("home_rank_url", "/h5/rank/index.html");
        html.put("hour_rank_url", HOUR_RANK_PAGE);
        html.put("subscribe_guard_url", "/h5/guard/subscribe.html");
        html.put("cat_food_record_url", "/h5/cat_food/record.html");
        html.put("dress_up", "/h5/dress_up/index.html");
        html.put("exchange_url", "/h5/exchange/index.html");
        html.put("service_url", "/html/app/FAQ/index.html?type=service");
        html.put("privacy_url", "/html/app/FAQ/index.html?type=Privacy");
        html.put("regulations_url", "/html/app/FAQ/index.html?type=regulations");
        html.put("account_del_url", "/h5/account/delete.html");
        html.put("start_agree_url", "/faq/index.html?type=loginagree&show_title=0");
        data.put("html", html);
        Map<String, Object> sysAccount = new LinkedHashMap<>();
        sysAccount.put("stranger", "1001");
        sysAccount.put("admin", "100");
        sysAccount.put("act", "101");
        data.put("sys_account", sysAccount);
        data.put("home_template_ic", Arrays.asList(fileUrl("res/template_1.png"), fileUrl("res/template_2.png")));
        data.put("home_cell_bg2", Arrays.asList(fileUrl("res/cell_bg_1.png"), fileUrl("res/cell_bg_2.png")));
        data.put("country_codes", Arrays.asList(
                phoneArea("CN", 86, 11), phoneArea("TW", 886, 9), phoneArea("HK", 852, 8), phoneArea("JP", 81, 11)));
        List<Map<String, Object>> cities = new ArrayList<>();
        for (String[] city : AccountApi.CITIES) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", city[0]);
            item.put("name", city[1]);
            cities.add(item);
        }
        data.put("tw_city_list", cities);
        Map<String, Object> colors = new LinkedHashMap<>();
        colors.put("com_chat_content_bg", chatColor("#26ffffff", "#00000000"));
        colors.put("avatar_chat_content_bg", chatColor("#4d000000", "#33ffffff"));
        data.put("chat_content_color", colors);
        return data;
    }

    private static Map<String, Object> homeTab(int id, String title, int isDefault, String url) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("id", id);
        tab.put("title", title);
        tab.put("default", isDefault);
        tab.put("url", url);
        return tab;
    }

    private static Map<String, Object> phoneArea(String region, int code, int cellLimit) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("region", region);
        area.put("code", code);
        area.put("cell_limit", cellLimit);
        return area;
    }

    private static Map<String, Object> chatColor(String bg, String border) {
        Map<String, Object> color = new LinkedHashMap<>();
        color.put("bg_cr", bg);
        color.put("border_cr", border);
        return color;
    }

    /** A small page for every web path the config names, so web views load. */
    private Object webPage(HttpApi.Request request) {
        String type = request.param("type");
        String title = type == null || type.isEmpty() ? request.path : type;
        return htmlPage(title, "<h1>" + escape(title) + "</h1><p>" + escape(request.path) + "</p>");
    }

    /** A web page of the title (escaped here) and the body's HTML. */
    static HttpApi.Raw htmlPage(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>";
        return new HttpApi.Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- #3–#6 stickers

    private List<Sticker> stickersOf(String pfid) {
        return stickers.computeIfAbsent(pfid, k -> new ArrayList<>());
    }

    private Object stickerList(HttpApi.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Sticker> own = stickersOf(request.user.pfid);
        synchronized (own) {
            for (Sticker sticker : own) {
                list.add(stickerItem(sticker));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_vip", request.user.vipState);
        data.put("list", list);
        if (request.user.vipState != 1) {
            // where a non-VIP user is sent to become one: the VIP page (route 1, a web page)
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("url", "/h5/vip/index.html");
            Map<String, Object> action = new LinkedHashMap<>();
            action.put("id", 1);
            action.put("param", param);
            data.put("action", action);
        }
        return data;
    }

    private static Map<String, Object> stickerItem(Sticker sticker) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("res_id", sticker.resId);
        item.put("res_src", sticker.src);
        item.put("ratio", sticker.ratio);
        return item;
    }

    /** The named stickers move to the front, in the order given. */
    private Object stickersToTop(HttpApi.Request request) throws HttpApi.ApiException {
        List<String> ids = idList(request.required("res_id"));
        List<Sticker> own = stickersOf(request.user.pfid);
        synchronized (own) {
            List<Sticker> moved = new ArrayList<>();
            for (String id : ids) {
                Sticker sticker = findSticker(own, id);
                if (sticker == null) {
                    throw new HttpApi.ApiException(RET_NO_SUCH_STICKER, "no such sticker: " + id);
                }
                if (!moved.contains(sticker)) {
                    moved.add(sticker);
                }
            }
            own.removeAll(moved);
            own.addAll(0, moved);
        }
        return new HttpApi.Reply(null, "moved to the front", null);
    }

    private Object createSticker(HttpApi.Request request) throws HttpApi.ApiException {
        String src = request.required("res_src");
        float ratio;
        try {
            ratio = Float.parseFloat(request.required("ratio"));
        } catch (NumberFormatException e) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad ratio");
        }
        // 0: not measured (the client sends GIFs as they are, without a ratio)
        if (!(ratio >= 0)) {
            throw new HttpApi.ApiException(HttpApi.RET_BAD_REQUEST, "bad ratio");
        }
        return addSticker(request.user.pfid, src, String.valueOf(ratio));
    }

    /**
     * Adds a sticker at the front of the user's list (also for collecting one seen in chat);
     * answers it as the client's FaceBagInfo {res_id, res_src, ratio}.
     */
    public Map<String, Object> addSticker(String pfid, String src, String ratio) {
        Sticker sticker = new Sticker(String.valueOf(nextStickerId.getAndIncrement()), src, ratio);
        List<Sticker> own = stickersOf(pfid);
        synchronized (own) {
            own.add(0, sticker);
        }
        return stickerItem(sticker);
    }

    /** Any user's sticker by its res_id, as FaceBagInfo {res_id, res_src, ratio}, or null. */
    public Map<String, Object> sticker(String resId) {
        for (List<Sticker> own : stickers.values()) {
            synchronized (own) {
                Sticker sticker = findSticker(own, resId);
                if (sticker != null) {
                    return stickerItem(sticker);
                }
            }
        }
        return null;
    }

    private Object deleteStickers(HttpApi.Request request) throws HttpApi.ApiException {
        List<String> ids = idList(request.required("res_id"));
        List<Sticker> own = stickersOf(request.user.pfid);
        synchronized (own) {
            for (String id : ids) {
                if (findSticker(own, id) == null) {
                    throw new HttpApi.ApiException(RET_NO_SUCH_STICKER, "no such sticker: " + id);
                }
            }
            own.removeIf(sticker -> ids.contains(sticker.resId));
        }
        return null;
    }

    private static Sticker findSticker(List<Sticker> list, String id) {
        for (Sticker sticker : list) {
            if (sticker.resId.equals(id)) {
                return sticker;
            }
        }
        return null;
    }

    private static List<String> idList(String commaList) {
        List<String> ids = new ArrayList<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    // ---- #7 share, #8/#9 push id

    private Object shareCallback(HttpApi.Request request) throws HttpApi.ApiException {
        Map<String, String> share = new LinkedHashMap<>();
        share.put("pfid", request.user.pfid);
        share.put("channel_id", request.required("channel_id"));
        share.put("live_id", request.param("live_id") == null ? "" : request.param("live_id"));
        share.put("ts", String.valueOf(System.currentTimeMillis()));
        shares.add(share);
        return null;
    }

    /** The share callbacks received: pfid, channel_id, live_id, ts (ms). */
    public List<Map<String, String>> shares() {
        synchronized (shares) {
            return new ArrayList<>(shares);
        }
    }

    /** With push_id the user's push id is set; without it (the logout form) it is cleared. */
    private Object changePushId(HttpApi.Request request) throws HttpApi.ApiException {
        UserStore.User user = request.user;
        request.required("type");
        String pushId = request.param("push_id");
        if (pushId != null && !pushId.isEmpty()) {
            user.pushId = pushId;
            user.pushChannel = request.param("channel") == null ? "" : request.param("channel");
            user.pushStamp = request.param("push_stamp") == null ? "" : request.param("push_stamp");
        } else {
            user.pushId = "";
            user.pushChannel = "";
            user.pushStamp = "";
        }
        return null;
    }

    // ---- #10, #11 reports

    static final String[][] REPORT_OPTIONS = {
            {"1", "Pornographic or vulgar content"},
            {"2", "Harassment or abuse"},
            {"3", "Fraud"},
            {"4", "Advertising or spam"},
            {"5", "Illegal content"},
            {"6", "Other"},
    };

    private static Object reportOptions() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] option : REPORT_OPTIONS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("report_id", option[0]);
            item.put("content", option[1]);
            list.add(item);
        }
        return list;
    }

    private Object reportUser(HttpApi.Request request) throws HttpApi.ApiException {
        String reportId = request.required("report_id");
        String toPfid = request.param("to_pfid") == null ? "" : request.param("to_pfid");
        String liveId = request.param("live_id") == null ? "" : request.param("live_id");
        String content = request.param("content") == null ? "" : request.param("content");
        reports.add(new Report(request.user.pfid, toPfid, reportId, liveId, content));
        BackendServer.log("report " + reportId + " by " + request.user.pfid + " on " + toPfid);
        return new HttpApi.Reply(null, "Report received, thank you", null);
    }

    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    // ---- #12, #13 uploads

    private Object uploadSign(HttpApi.Request request) throws HttpApi.ApiException {
        String fileName = request.required("filename");
        if (!fileName.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || fileName.contains("..")) {
            throw new HttpApi.ApiException(RET_BAD_UPLOAD, "bad file name");
        }
        String type = request.param("type") == null || request.param("type").isEmpty() ? "face" : request.param("type");
        if (!UPLOAD_TYPES.contains(type)) {
            throw new HttpApi.ApiException(RET_BAD_UPLOAD, "bad upload type: " + type);
        }
        String key = type + "/" + request.user.pfid + "/" + fileName;
        String contentType = contentTypeOf(fileName);
        PendingUpload pending = new PendingUpload(UserStore.randomHex(16), contentType, request.user.pfid);
        uploads.put(key, pending);
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("Cache-Control", "max-age=31536000");
        header.put("Content-Type", contentType);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uploadUrl", backend.httpUrl() + "/upload/" + key + "?sign=" + pending.sign);
        data.put("playUrl", fileUrl(key));
        data.put("header", header);
        return data;
    }

    /** The signed PUT: stores the bytes where the playUrl serves them. */
    private Object upload(HttpApi.Request request) {
        String key = request.path.substring("/upload/".length());
        PendingUpload pending = uploads.get(key);
        if (pending == null || !pending.sign.equals(request.param("sign"))
                || System.currentTimeMillis() > pending.expiresAt) {
            return text(403, "bad or expired upload signature");
        }
        if (request.body.length == 0) {
            return text(400, "empty upload");
        }
        if (request.body.length > MAX_UPLOAD_BYTES) {
            return text(413, "file too large");
        }
        String type = request.header("Content-Type");
        files.put(key, new StoredFile(type == null || type.isEmpty() ? pending.contentType : type,
                request.body, pending.owner));
        BackendServer.log("stored " + key + " (" + request.body.length + " bytes)");
        return new HttpApi.Raw(200, null, null);
    }

    private Object serveFile(HttpApi.Request request) {
        StoredFile file = files.get(request.path.substring("/files/".length()));
        if (file == null) {
            return text(404, "no such file");
        }
        return new HttpApi.Raw(200, file.contentType, file.bytes);
    }

    /** The stored file at a path below /files/, or null. */
    public StoredFile file(String path) {
        return files.get(path);
    }

    String fileUrl(String path) {
        return backend.httpUrl() + "/files/" + path;
    }

    private static HttpApi.Raw text(int status, String message) {
        return new HttpApi.Raw(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    static String contentTypeOf(String fileName) {
        String name = fileName.toLowerCase();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp3":
                return "audio/mpeg";
            case "aac":
                return "audio/aac";
            case "m4a":
                return "audio/mp4";
            case "amr":
                return "audio/amr";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    // ---- #15, #16 resources

    private Object resourceList() {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (resources) {
            for (Resource resource : resources) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", resource.id);
                item.put("version", resource.version);
                item.put("url", fileUrl("res/" + resource.fileName));
                item.put("crc", crc32(files.get("res/" + resource.fileName).bytes));
                item.put("type", resource.type);
                item.put("name", resource.name);
                list.add(item);
            }
        }
        return list;
    }

    /** Adds (or replaces, by id) a resource of the list, served at /files/res/fileName. */
    public void addResource(long id, int version, int type, String name, String fileName, byte[] bytes) {
        files.put("res/" + fileName, new StoredFile(contentTypeOf(fileName), bytes, ""));
        synchronized (resources) {
            resources.removeIf(resource -> resource.id == id);
            resources.add(new Resource(id, version, type, name, fileName));
        }
    }

    /** Publishes an app release (the package an update offers), served at /files/app/fileName; its URL. */
    public String addRelease(String fileName, byte[] apk) {
        files.put("app/" + fileName, new StoredFile("application/vnd.android.package-archive", apk, ""));
        return fileUrl("app/" + fileName);
    }

    /** CRC32 as the client's FileUtils.fileCrc32 writes it: 8 lowercase hex digits. */
    public static String crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return String.format("%08x", crc.getValue());
    }

    /** Pictures the config and the resource list name: one solid colour each. */
    private void seedFiles() {
        files.put("res/splash.png", new StoredFile("image/png", png(90, 160, new Color(0xFE7C39)), ""));
        files.put(HOME_AD, new StoredFile("image/png", png(120, 160, new Color(0xEC407A)), ""));
        files.put("res/template_1.png", new StoredFile("image/png", png(48, 48, new Color(0x3F51B5)), ""));
        files.put("res/template_2.png", new StoredFile("image/png", png(48, 48, new Color(0x009688)), ""));
        files.put("res/cell_bg_1.png", new StoredFile("image/png", png(160, 90, new Color(0x7E57C2)), ""));
        files.put("res/cell_bg_2.png", new StoredFile("image/png", png(160, 90, new Color(0x26A69A)), ""));
        addResource(1, 1, 1, "avatar_red", "avatar_red.png", png(64, 64, new Color(0xE53935)));
        addResource(2, 1, 1, "avatar_green", "avatar_green.png", png(64, 64, new Color(0x43A047)));
        addResource(3, 1, 1, "avatar_blue", "avatar_blue.png", png(64, 64, new Color(0x1E88E5)));
    }

    static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

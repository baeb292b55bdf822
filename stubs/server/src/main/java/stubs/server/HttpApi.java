/*
 * Backend replacement: stands in for the app's server (its HTTP API), state in memory, on
 * 127.0.0.1 only. Written from the client's calls (shared/survey/net.md §1), not from any server
 * source.
 */
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side. Every answer is the envelope {ret_code, ret_msg, data, action} (action only when
 * there is one: the client routes any action object it finds). Routes are "METHOD /path" at the
 * root (the client keeps only scheme, host and port of its domains); a route whose path ends in
 * "/*" takes every path below it. Parameters come from the query string and from a
 * form-urlencoded body; any body is also kept as bytes. A handler may answer with a Raw reply
 * (files, web pages) instead of the envelope. Authenticated routes need the USER-PFID and
 * USER-TOKEN headers of a live login: an expired token gets ret_code 600 (the client refreshes),
 * an unknown one 601 (the client logs out).
 */
public final class HttpApi {
    public static final int RET_OK = 0;
    public static final int RET_BAD_REQUEST = 400;
    public static final int RET_TOKEN_EXPIRED = 600;
    public static final int RET_RELOGIN = 601;
    public static final int RET_NOT_FOUND = 404;
    public static final int RET_SERVER_ERROR = 500;

    public interface Handler {
        /** Returns the data (or a Reply), or throws ApiException for a failure envelope. */
        Object handle(Request request) throws ApiException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The authenticated user on authenticated routes, else null. */
        public final UserStore.User user;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers,
                byte[] body, UserStore.User user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.user = user;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The parameter, which must be there and not blank, else a RET_BAD_REQUEST failure. */
        public String required(String name) throws ApiException {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiException(RET_BAD_REQUEST, "missing " + name);
            }
            return value.trim();
        }

        /** Header by name in any case, or null. */
        public String header(String name) {
            return headers.get(name.toUpperCase());
        }
    }

    /** An answer sent as it is, without the envelope: a file, a web page, an empty 2xx. */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] bytes;

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A success answer that also carries a ret_msg (shown by the client) or an action. */
    public static final class Reply {
        public final Object data;
        public final String retMsg;
        public final Object action;

        public Reply(Object data, String retMsg, Object action) {
            this.data = data;
            this.retMsg = retMsg;
            this.action = action;
        }
    }

    public static final class ApiException extends Exception {
        public final int code;
        /** An action object the client routes with the failure (e.g. to the recharge page), or null. */
        public final Object action;

        public ApiException(int code, String message) {
            this(code, message, null);
        }

        public ApiException(int code, String message, Object action) {
            super(message);
            this.code = code;
            this.action = action;
        }
    }

    private static final class Route {
        final boolean authenticated;
        final Handler handler;

        Route(boolean authenticated, Handler handler) {
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    private final UserStore users;
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every routed request, oldest first: tests read the host and headers the client sent. */
    private final List<Request> served = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public HttpApi(UserStore users) {
        this.users = users;
    }

    /** path without or with the leading "/", e.g. "voiceapp/host/config". */
    public void route(String method, String path, boolean authenticated, Handler handler) {
        routes.put(method.toUpperCase() + " " + normalize(path), new Route(authenticated, handler));
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The routed requests so far (also those refused by the token check), oldest first. */
    public List<Request> served() {
        return new ArrayList<>(served);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> envelope;
        int status = 200;
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = normalize(exchange.getRequestURI().getPath());
            Route route = find(method, path);
            if (route == null) {
                status = 404;
                envelope = envelope(RET_NOT_FOUND, "no such call: " + method + " " + path, null, null);
            } else {
                Map<String, String> params = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(exchange.getRequestBody());
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                Map<String, String> headers = new HashMap<>();
                exchange.getRequestHeaders().forEach((name, values) ->
                        headers.put(name.toUpperCase(), values.isEmpty() ? "" : values.get(0)));
                served.add(new Request(method, path, params, headers, body, null));
                UserStore.User user = route.authenticated ? authenticate(headers) : null;
                Object result = route.handler.handle(new Request(method, path, params, headers, body, user));
                if (result instanceof Raw) {
                    sendRaw(exchange, (Raw) result);
                    return;
                }
                if (result instanceof Reply) {
                    Reply reply = (Reply) result;
                    envelope = envelope(RET_OK, reply.retMsg, reply.data, reply.action);
                } else {
                    envelope = envelope(RET_OK, "", result, null);
                }
            }
        } catch (ApiException e) {
            envelope = envelope(e.code, e.getMessage(), null, e.action);
        } catch (RuntimeException e) {
            BackendServer.log("http error: " + e);
            envelope = envelope(RET_SERVER_ERROR, "server error", null, null);
        }
        byte[] out = json.writeValueAsBytes(envelope);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /**
     * The user whose live login the USER-PFID / USER-TOKEN headers name (headers by upper-case
     * name); else a failure: 600 for an expired token, 601 for any other.
     */
    public UserStore.User authenticate(Map<String, String> headers) throws ApiException {
        String pfid = headers.get("USER-PFID");
        UserStore.Check check = users.check(pfid, headers.get("USER-TOKEN"));
        if (check == UserStore.Check.EXPIRED) {
            throw new ApiException(RET_TOKEN_EXPIRED, "login expired");
        } else if (check != UserStore.Check.OK) {
            throw new ApiException(RET_RELOGIN, "please log in again");
        }
        return users.get(pfid);
    }

    private static void sendRaw(HttpExchange exchange, Raw raw) throws IOException {
        byte[] bytes = raw.bytes == null ? new byte[0] : raw.bytes;
        if (raw.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        }
        exchange.sendResponseHeaders(raw.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    /** The route of the exact path, else of the nearest "/*" above it. */
    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        int slash = path.length();
        while (route == null && slash > 0) {
            slash = path.lastIndexOf('/', slash - 1);
            route = routes.get(method + " " + path.substring(0, slash) + "/*");
        }
        return route;
    }

    static Map<String, Object> envelope(int code, String msg, Object data, Object action) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("ret_code", code);
        envelope.put("ret_msg", msg == null ? "" : msg);
        envelope.put("data", data);
        if (action != null) {
            envelope.put("action", action);
        }
        return envelope;
    }

    private static String normalize(String path) {
        String trimmed = path.startsWith("/") ? path : "/" + path;
        return trimmed.length() > 1 && trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

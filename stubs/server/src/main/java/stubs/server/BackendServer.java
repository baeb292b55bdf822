/*
 * Backend replacement: stands in for the app's server. Starts its HTTP API and its Socket.IO
 * side on 127.0.0.1, state in memory. Written from the client's calls (shared/survey/net.md).
 */
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

/**
 * The whole server: users and tokens, the HTTP API and the sockets. Tests start it in-process
 * with start(0, 0) (free ports) and stop it; main starts it on the given ports or free ones:
 * {@code BackendServer [httpPort [socketPort]]}.
 */
public final class BackendServer {
    private final UserStore users = new UserStore();
    private final ImStore im = new ImStore();
    private final HttpApi http = new HttpApi(users);
    private final SocketServer sockets = new SocketServer(users, im);
    private final CommonApi common;
    private final AccountApi account;
    private final Relations relations = new Relations();
    private final RoomStore rooms = new RoomStore(this);
    private final UserApi userApi;
    private final GuardApi guards;
    private final HomeApi home;
    private final TaskApi tasks;
    private final PayApi pay;
    private final AvatarApi avatars;
    private final RecordApi record;
    private final YouthApi youth = new YouthApi();
    private final ZimaApi zima;
    private final RoomSockets roomSockets;
    private final RoomApi roomApi;
    private final MicApi micApi;
    private final GiftApi giftApi;
    private final RedpacketApi redpacketApi;

    private BackendServer() {
        common = new CommonApi(this);
        account = new AccountApi(this);
        userApi = new UserApi(this);
        guards = new GuardApi(this, userApi);
        home = new HomeApi(this, userApi);
        tasks = new TaskApi(this);
        pay = new PayApi(this);
        avatars = new AvatarApi(this);
        record = new RecordApi(this);
        zima = new ZimaApi(this);
        roomSockets = new RoomSockets(this);
        roomApi = new RoomApi(this);
        micApi = new MicApi(this);
        giftApi = new GiftApi(this);
        redpacketApi = new RedpacketApi(this);
    }

    /** Starts both sides; a port of 0 takes a free one. */
    public static BackendServer start(int httpPort, int socketPort) throws IOException {
        BackendServer backend = new BackendServer();
        backend.http.start(httpPort);
        try {
            backend.sockets.start(socketPort > 0 ? socketPort : freePort());
        } catch (RuntimeException e) {
            backend.http.stop();
            throw e;
        }
        backend.roomApi.seedRooms();
        log("http on " + backend.httpUrl() + ", sockets on " + backend.socketUrl(""));
        return backend;
    }

    public void stop() {
        roomSockets.stop();
        sockets.stop();
        http.stop();
    }

    public UserStore users() {
        return users;
    }

    public ImStore im() {
        return im;
    }

    public HttpApi http() {
        return http;
    }

    public SocketServer sockets() {
        return sockets;
    }

    public CommonApi common() {
        return common;
    }

    public AccountApi account() {
        return account;
    }

    public Relations relations() {
        return relations;
    }

    public RoomStore rooms() {
        return rooms;
    }

    public UserApi userApi() {
        return userApi;
    }

    public GuardApi guards() {
        return guards;
    }

    public HomeApi home() {
        return home;
    }

    public TaskApi tasks() {
        return tasks;
    }

    public PayApi pay() {
        return pay;
    }

    public AvatarApi avatars() {
        return avatars;
    }

    public RecordApi record() {
        return record;
    }

    public YouthApi youth() {
        return youth;
    }

    public ZimaApi zima() {
        return zima;
    }

    public RoomSockets roomSockets() {
        return roomSockets;
    }

    public RoomApi roomApi() {
        return roomApi;
    }

    public MicApi micApi() {
        return micApi;
    }

    public GiftApi giftApi() {
        return giftApi;
    }

    public RedpacketApi redpacketApi() {
        return redpacketApi;
    }

    /** The last SMS code sent to the mobile (country code and number), or null. */
    public String lastSmsCode(String mobile) {
        return account.lastSmsCode(mobile);
    }

    /** The app's public domain (the xcy.public_domain system property). */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.port();
    }

    /** A socket URL as the client takes it: the namespace is the path, e.g. socketUrl("/state"). */
    public String socketUrl(String namespace) {
        return "http://127.0.0.1:" + sockets.port() + namespace;
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        BackendServer backend = start(httpPort, socketPort);
        System.out.println("xcy.public_domain=" + backend.httpUrl());
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            stopped.countDown();
        }));
        stopped.await();
    }
}

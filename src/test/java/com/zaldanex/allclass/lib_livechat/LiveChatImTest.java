/*
 * Tests private messages over the state socket against an in-process backend started once for the
 * class. The user under test connects through the ChatController singleton, and its connection
 * events go to a Recorder. A second controller and socket client act as the other user. Each test
 * creates users and connects, then polls with await: it idles the main looper and checks the
 * Recorder lists until a condition holds or 15 seconds pass. tearDown closes both connections, so
 * every test starts from a fresh state.
 */
package com.zaldanex.allclass.lib_livechat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.zaldanex.allclass.lib_livechat.bean.ChatItem;
import com.zaldanex.allclass.lib_livechat.bean.ChatSayResponse;
import com.zaldanex.allclass.lib_livechat.bean.ChatSessionEntity;
import com.zaldanex.allclass.lib_livechat.bean.ConversationItem;
import com.zaldanex.allclass.lib_livechat.config.ChatController;
import com.zaldanex.allclass.lib_livechat.config.SocketConfig;
import com.zaldanex.allclass.lib_livechat.conversation.ChatSession;
import com.zaldanex.allclass.lib_livechat.conversation.ConversationManager;
import com.zaldanex.allclass.lib_livechat.handler.AbstractSocketClient;
import com.zaldanex.allclass.lib_livechat.handler.ChatClientBuilder;
import com.zaldanex.allclass.lib_livechat.handler.ChatMessageListener;
import com.zaldanex.allclass.lib_livechat.handler.ConversationListener;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;
import stubs.server.UserStore;

/**
 * Private messages over the state socket, against the backend replacement started in-process.
 * The user under test connects as the app does (ChatController.enterRoom with the config of
 * AppBootstrap.connectLiveChat); the other user is a second state client with its own
 * ChatController callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatImTest {
    /** One server for the class: each test has its own users. */
    private static BackendServer backend;
    /**
     * This is left null by the tests that use only one user. tearDown checks for that.
     */
    private ChatClientBuilder otherClient;
    /**
     * It receives the ConversationListener callbacks (statuses, unread totals, user queries,
     * tick-outs) of the user under test.
     */
    private final Recorder app = new Recorder();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0, 0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void tearDown() {
        // Exiting the singleton controller after each test stops the next test from inheriting its
        // socket or sessions.
        ChatController.exit();
        if (otherClient != null) {
            otherClient.close();
        }
    }

    @Test
    public void messageIsSaidToTheOtherUserAndTheReplyIsAcknowledged() throws Exception {
        UserStore.User me = backend.users().createUser("me");
        UserStore.User friend = backend.users().createUser("friend");
        // private messages need a bound phone
        me.mobile = "8613800000911";
        friend.mobile = "8613800000912";
        // The user under test connects first, with the Recorder as its connection callback.
        ChatController.enterRoom(stateConfig(me, app));
        Recorder mySession = new Recorder();
        // Messages from the friend are routed to a ChatSession bound to the friend's pfid. The
        // Recorder keeps that session so the test can reply through it.
        ChatController.getInstance().registerReceiver(friend.pfid, mySession.session(friend.pfid));

        // A separate controller gives the friend its own session routing, apart from the
        // singleton.
        ChatController friendController = new ChatController();
        Recorder friendSession = new Recorder();
        friendController.registerReceiver(me.pfid, friendSession.session(me.pfid));
        otherClient = AbstractSocketClient.clientBuilder(friendController);
        // The friend's connection has no ConversationListener, so its statuses are not recorded.
        // Its readiness is read from isConnected instead.
        otherClient.connect(stateConfig(friend, null));
        // the server authenticates a socket before it confirms the connection
        await("both authenticated", () -> app.statuses.contains(SocketEvent.enmSocketStatus.enmAuthSuccess)
                && otherClient.isConnected());

        // The friend sends on the raw socket event, not through a ChatSession.
        otherClient.emit("pmsg/v1/say", new JSONObject().put("to", me.pfid).put("content", "hello"));

        await("said", () -> !mySession.said.isEmpty() && !app.received.isEmpty());
        ChatItem said = mySession.said.get(0);
        assertEquals(friend.pfid, said.getFrom());
        assertEquals("hello", said.getContent());
        // The first conversation is the friend's, carrying the latest text and one unread message.
        // The user's info was also queried once for that pfid.
        ConversationItem<Object> conversation = ConversationManager.getInstance().getConversations().get(0);
        assertEquals(friend.pfid, conversation.getPfid());
        assertEquals("hello", conversation.getMsgContentText());
        assertEquals(1, conversation.getUnread());
        assertEquals(1, ConversationManager.getInstance().getTotalUnread());
        assertEquals(Collections.singletonList(friend.pfid), app.queried);
        assertEquals(Integer.valueOf(1), app.unreadTotals.get(app.unreadTotals.size() - 1));

        ChatItem<Object> reply = new ChatItem<>();
        reply.setContent("hi there");
        // A client_state of 1 before sending is reset to 0 once the server's ack arrives.
        reply.setClient_state(1);
        assertTrue(mySession.session.say(reply));

        await("reply acknowledged and said", () -> !mySession.acks.isEmpty() && !friendSession.said.isEmpty());
        assertEquals(0, mySession.acks.get(0).getRet_code());
        // The message's index is filled in by the time the ack is recorded.
        assertNotNull(reply.getIndex());
        assertEquals(0, reply.getClient_state());
        assertEquals("hi there", friendSession.said.get(0).getContent());
        // These read the conversation object fetched earlier, so they expect it to be updated in
        // place. Its last text becomes the reply, and its unread count drops to 0.
        assertEquals("hi there", conversation.getMsgContentText());
        assertEquals(0, conversation.getUnread());
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        UserStore.User me = backend.users().createUser("me");
        // Adding a leading character to a valid token makes it wrong. The server then reports auth
        // failure and never auth success.
        ChatController.enterRoom(stateConfig(me.pfid, "x" + me.accessToken, app));

        await("refused", () -> app.statuses.contains(SocketEvent.enmSocketStatus.enmAuthFailed));
        assertFalse(app.statuses.contains(SocketEvent.enmSocketStatus.enmAuthSuccess));
    }

    @Test
    public void loginElsewhereTicksTheOldSessionOut() throws Exception {
        UserStore.User me = backend.users().createUser("me");
        ChatController.enterRoom(stateConfig(me, app));
        await("authenticated", () -> app.statuses.contains(SocketEvent.enmSocketStatus.enmAuthSuccess));

        // A new login for the same pfid on the backend makes the connected session receive a
        // tick-out.
        backend.users().login(me.pfid);

        await("tick out", () -> app.tickOuts > 0);
    }

    private SocketConfig stateConfig(UserStore.User user, ConversationListener callback) {
        return stateConfig(user.pfid, user.accessToken, callback);
    }

    /** The state socket's config as AppBootstrap.connectLiveChat builds it. */
    private SocketConfig stateConfig(String pfid, String accessToken, ConversationListener callback) {
        return SocketConfig.builder()
                .setVersion("1.1.1")
                .setAccountId(pfid)
                .setRoomKey(pfid)
                .setClientType("android")
                .setSendChannel("user")
                .setLogTag("state_socket")
                .setCallback(callback)
                .setAnchorId(accessToken)
                .setHosts(Collections.singletonList(backend.socketUrl("/state")))
                .build();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15_000_000_000 ns, that is, 15 seconds from now.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Callbacks are posted to the main looper, so it is idled before each check, or the
            // lists would not change.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                // fail throws an AssertionError, which ends the loop with the awaited condition
                // named in the message.
                fail("timed out waiting for " + what);
            }
            // The 20 ms pause lets the socket threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * It implements both listener interfaces, so one object can be the connection callback (via
     * stateConfig) and a session's message listener (via session). Each callback appends to its
     * list or bumps the count that the tests wait on.
     */
    private static final class Recorder implements ConversationListener, ChatMessageListener {
        final List<SocketEvent.enmSocketStatus> statuses = new ArrayList<>();
        final List<ConversationItem> received = new ArrayList<>();
        final List<Integer> unreadTotals = new ArrayList<>();
        final List<String> queried = new ArrayList<>();
        final List<ChatItem> said = new ArrayList<>();
        final List<ChatSayResponse> acks = new ArrayList<>();
        int tickOuts;
        ChatSession session;

        ChatSession session(String pfid) {
            session = new ChatSession(pfid, this);
            return session;
        }

        @Override public void conversationLoadSuccess() {}
        @Override public void onReceiveChat(ConversationItem chat) { received.add(chat); }
        @Override public void updateUnreadMsgNum(ConversationItem chat, int unreadNum) { unreadTotals.add(unreadNum); }
        @Override public void delConversation(ConversationItem chat) {}
        @Override public void queryUserInfo(String pfid) { queried.add(pfid); }
        @Override public void logout() {}
        @Override public void tickOut() { tickOuts++; }
        @Override public void statusCallback(SocketEvent.enmSocketStatus event) { statuses.add(event); }
        @Override public void onChatListResponse(ChatSessionEntity response) {}
        @Override public void onChatSayResponse(ChatSayResponse response, ChatItem msg) { acks.add(response); }
        @Override public void onSaid(ChatItem msg) { said.add(msg); }
    }
}

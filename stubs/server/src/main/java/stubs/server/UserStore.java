/*
 * Backend replacement: stands in for the app's server (users and their login tokens), state in
 * memory. Written from the client's calls (shared/survey/net.md), not from any server source.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Users by pfid, each with one live access token (USER-TOKEN) and a refresh token. A new login
 * replaces the tokens; listeners hear of the token that stopped being valid, so sessions that
 * use it can be closed.
 */
public final class UserStore {
    /** Access tokens live this long (the client reads expires_in in seconds). */
    public static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(7);

    public enum Check { OK, EXPIRED, INVALID }

    public interface RevokeListener {
        void onRevoked(String pfid, String accessToken);
    }

    public static final class User {
        public final String pfid;
        public volatile String nickname;
        public volatile String accessToken;
        public volatile String refreshToken;
        public volatile long expiresAt;

        User(String pfid, String nickname) {
            this.pfid = pfid;
            this.nickname = nickname;
        }

        public long expiresInSeconds() {
            return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicLong nextPfid = new AtomicLong(100001);
    private final SecureRandom random = new SecureRandom();
    private final List<RevokeListener> revokeListeners = new CopyOnWriteArrayList<>();

    /** A new user, already logged in. */
    public User createUser(String nickname) {
        User user = new User(String.valueOf(nextPfid.getAndIncrement()), nickname);
        users.put(user.pfid, user);
        login(user.pfid);
        return user;
    }

    public User get(String pfid) {
        return pfid == null ? null : users.get(pfid);
    }

    public List<User> all() {
        return new ArrayList<>(users.values());
    }

    /** Issues new tokens; the old access token stops working. */
    public User login(String pfid) {
        User user = users.get(pfid);
        if (user == null) {
            return null;
        }
        String old;
        synchronized (user) {
            old = user.accessToken;
            user.accessToken = newToken();
            user.refreshToken = newToken();
            user.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        }
        if (old != null) {
            fireRevoked(pfid, old);
        }
        return user;
    }

    /** Logs the user out everywhere. */
    public void revoke(String pfid) {
        User user = users.get(pfid);
        if (user == null) {
            return;
        }
        String old;
        synchronized (user) {
            old = user.accessToken;
            user.accessToken = null;
            user.refreshToken = null;
        }
        if (old != null) {
            fireRevoked(pfid, old);
        }
    }

    public Check check(String pfid, String accessToken) {
        User user = get(pfid);
        if (user == null || accessToken == null || accessToken.isEmpty()
                || !accessToken.equals(user.accessToken)) {
            return Check.INVALID;
        }
        return System.currentTimeMillis() > user.expiresAt ? Check.EXPIRED : Check.OK;
    }

    public void addRevokeListener(RevokeListener listener) {
        revokeListeners.add(listener);
    }

    private void fireRevoked(String pfid, String token) {
        for (RevokeListener listener : revokeListeners) {
            listener.onRevoked(pfid, token);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}

/*
 * Backend replacement: stands in for the app's server (users and their login tokens), state in
 * memory. Written from the client's calls (shared/survey/net.md), not from any server source.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Users by pfid, each with one live access token (USER-TOKEN) and a refresh token. A new login
 * replaces the tokens; listeners hear of the token that stopped being valid, so sessions that
 * use it can be closed. A refresh swaps the tokens of the same session, so its sockets stay.
 */
public final class UserStore {
    /** Access tokens live this long (the client reads expires_in in seconds). */
    public static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(7);
    public static final long REFRESH_LIFETIME_MS = TimeUnit.DAYS.toMillis(30);
    /** A new account's gold and cat food (recharge never pays here), spent on room gifts. */
    public static final double STARTING_GOLD = 1000;
    public static final long STARTING_CAT_FOOD = 100;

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
        public volatile long refreshExpiresAt;
        /** Issued with each login (u_secret_key, tmp_auth_code of the login answer). */
        public volatile String secretKey = "";
        public volatile String tmpAuthCode = "";
        /** The bound phone as the client sends it: country code and number, e.g. 8613800000000. */
        public volatile String mobile = "";
        public volatile String wechatOpenid = "";
        public volatile String headimg = "";
        /** 1 male, 2 female, 0 not set. */
        public volatile int sex;
        public volatile String descr = "";
        /** 1 while the user is a VIP (stickers in chat need it), else 0. */
        public volatile int vipState;
        /** When the VIP ends (ms since the epoch), 0 when the user never was one. */
        public volatile long vipEndsAt;
        public volatile String birthday = "";
        public volatile String cityId = "";
        public volatile String cityName = "";
        public volatile String pushId = "";
        public volatile String pushChannel = "";
        public volatile String pushStamp = "";
        private volatile String passwordSalt;
        private volatile String passwordHash;
        /** Coins (gold_balance): gifts, red packets and box draws spend them. */
        private double goldBalance = STARTING_GOLD;
        /** Cat food: daily tasks give it, cat food gifts and ticket exchanges spend it. */
        private long catFood = STARTING_CAT_FOOD;
        /** The gold value of the gifts the user received (income). */
        private long income;
        /** The avatar the user wears (avatar_icon, avatar_rare); empty when none. */
        public volatile String avatarIcon = "";
        public volatile int avatarRare;

        User(String pfid, String nickname) {
            this.pfid = pfid;
            this.nickname = nickname;
        }

        public long expiresInSeconds() {
            return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
        }

        /** A new user until the sign-up profile has an avatar and a sex. */
        public boolean isNewUser() {
            return headimg.isEmpty() || sex == 0;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }

        public synchronized void setPassword(String password) {
            passwordSalt = randomHex(8);
            passwordHash = hash(passwordSalt, password);
        }

        public synchronized boolean passwordMatches(String password) {
            return passwordHash != null && password != null && passwordHash.equals(hash(passwordSalt, password));
        }

        public synchronized double goldBalance() {
            return goldBalance;
        }

        public synchronized void addGold(double amount) {
            goldBalance += amount;
        }

        /** Takes amount off the balance when the balance covers it; else false and no change. */
        public synchronized boolean spendGold(double amount) {
            if (amount < 0 || goldBalance < amount) {
                return false;
            }
            goldBalance -= amount;
            return true;
        }

        public synchronized long catFood() {
            return catFood;
        }

        public synchronized void addCatFood(long amount) {
            catFood += amount;
        }

        /** Takes amount of cat food when there is that much; else false and no change. */
        public synchronized boolean spendCatFood(long amount) {
            if (amount < 0 || catFood < amount) {
                return false;
            }
            catFood -= amount;
            return true;
        }

        public synchronized long income() {
            return income;
        }

        public synchronized void addIncome(long amount) {
            income += amount;
        }

        /** The user as the client's UserEntity reads it (keys as serialized). */
        public Map<String, Object> entity() {
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("pfid", pfid);
            entity.put("nickname", nickname);
            entity.put("headimg", headimg);
            entity.put("u_grade_frame", "");
            entity.put("sex", sex);
            entity.put("mobile", mobile);
            entity.put("gold_balance", goldBalance());
            entity.put("income", income());
            entity.put("descr", descr);
            entity.put("city_id", cityId);
            entity.put("city_name", cityName);
            entity.put("birthday", birthday);
            entity.put("u_grade_id", 0);
            entity.put("u_grade_lvl", 0);
            entity.put("u_grade_icon", "");
            entity.put("fans_num", 0);
            entity.put("follow_num", 0);
            entity.put("friend_num", 0);
            entity.put("history_num", 0);
            entity.put("is_sr", 0);
            entity.put("is_bind_mobile", mobile.isEmpty() ? 0 : 1);
            entity.put("vip_state", vipState);
            entity.put("user_exp", 0);
            entity.put("live_state", 0);
            entity.put("avatar_icon", avatarIcon);
            entity.put("avatar_webp", "");
            entity.put("avatar_y_brand", "");
            entity.put("avatar_rare", avatarRare);
            // a user who wears an avatar: a tap on it opens the avatar page (route 43)
            entity.put("avatar_action", avatarIcon.isEmpty() ? null : ApiParams.action(43, null));
            entity.put("cat_food", catFood());
            entity.put("user_icon", Collections.emptyList());
            return entity;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicLong nextPfid = new AtomicLong(100001);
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

    /** The user whose bound phone is mobile, or null. */
    public User findByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public User findByOpenid(String openid) {
        if (openid == null || openid.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (openid.equals(user.wechatOpenid)) {
                return user;
            }
        }
        return null;
    }

    /** The holder of a refresh token, or null. */
    public User findByRefreshToken(String refreshToken) {
        for (User user : users.values()) {
            if (refreshToken != null && refreshToken.equals(user.refreshToken)) {
                return user;
            }
        }
        return null;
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
            user.refreshExpiresAt = System.currentTimeMillis() + REFRESH_LIFETIME_MS;
            user.secretKey = newToken();
            user.tmpAuthCode = newToken();
        }
        if (old != null) {
            fireRevoked(pfid, old);
        }
        return user;
    }

    /**
     * New access and refresh tokens for the holder of a live refresh token, or null when it is
     * unknown or expired (the refresh token is then used up).
     */
    public User refresh(String refreshToken) {
        if (refreshToken == null || refreshToken.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            synchronized (user) {
                if (!refreshToken.equals(user.refreshToken)) {
                    continue;
                }
                if (System.currentTimeMillis() > user.refreshExpiresAt) {
                    user.refreshToken = null;
                    return null;
                }
                user.accessToken = newToken();
                user.refreshToken = newToken();
                user.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
                user.refreshExpiresAt = System.currentTimeMillis() + REFRESH_LIFETIME_MS;
                return user;
            }
        }
        return null;
    }

    /** Ends the access token's life now (the next call gets 600 and the client refreshes). */
    public void expireAccessToken(String pfid) {
        User user = users.get(pfid);
        if (user != null) {
            user.expiresAt = System.currentTimeMillis() - 1;
        }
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
        return randomHex(16);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 in lowercase hex, as the client's Md5Utils.md5Hex writes it. */
    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String salt, String password) {
        return sha256(salt + ":" + password);
    }
}

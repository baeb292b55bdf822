/*
 * Backend replacement: part of the stand-in for the app's server (who follows whom, blacklists
 * and page visits), state in memory. Written from the client's calls
 * (shared/survey/net.md §2 C, #55), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The relations between users, each with the time it was made. Friends are users who follow each
 * other. Putting someone on one's blacklist ends the follows between the two, and a user cannot
 * follow someone who has blacklisted them. Lists come newest first.
 */
public final class Relations {
    public static final int NOT_FOLLOWING = 0;
    public static final int FOLLOWING = 1;
    public static final int MUTUAL = 2;

    /** from -> to -> since */
    private final Map<String, Map<String, Long>> following = new HashMap<>();
    /** to -> from -> since */
    private final Map<String, Map<String, Long>> followers = new HashMap<>();
    /** owner -> blocked -> since */
    private final Map<String, Map<String, Long>> blacklists = new HashMap<>();
    /** owner -> visitor -> last visit */
    private final Map<String, Map<String, Long>> visits = new HashMap<>();

    private static Map<String, Long> of(Map<String, Map<String, Long>> table, String key) {
        return table.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private static boolean has(Map<String, Map<String, Long>> table, String key, String other) {
        Map<String, Long> row = table.get(key);
        return row != null && row.containsKey(other);
    }

    /** The keys of a row, newest first. */
    private static List<String> newestFirst(Map<String, Map<String, Long>> table, String key) {
        Map<String, Long> row = table.get(key);
        if (row == null) {
            return new ArrayList<>();
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(row.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    /** from starts following to; false when from already did. */
    public synchronized boolean follow(String from, String to) {
        if (has(following, from, to)) {
            return false;
        }
        long now = System.currentTimeMillis();
        of(following, from).put(to, now);
        of(followers, to).put(from, now);
        return true;
    }

    public synchronized boolean unfollow(String from, String to) {
        Map<String, Long> row = following.get(from);
        if (row == null || row.remove(to) == null) {
            return false;
        }
        of(followers, to).remove(from);
        return true;
    }

    public synchronized boolean isFollowing(String from, String to) {
        return has(following, from, to);
    }

    /** viewer's follow of other as the client shows it: 0 none, 1 following, 2 both ways. */
    public synchronized int followStatus(String viewer, String other) {
        if (!has(following, viewer, other)) {
            return NOT_FOLLOWING;
        }
        return has(following, other, viewer) ? MUTUAL : FOLLOWING;
    }

    /** Whom pfid follows. */
    public synchronized List<String> following(String pfid) {
        return newestFirst(following, pfid);
    }

    /** Who follows pfid. */
    public synchronized List<String> followers(String pfid) {
        return newestFirst(followers, pfid);
    }

    /** The users pfid follows who follow pfid back. */
    public synchronized List<String> friends(String pfid) {
        List<String> friends = new ArrayList<>();
        for (String other : newestFirst(following, pfid)) {
            if (has(following, other, pfid)) {
                friends.add(other);
            }
        }
        return friends;
    }

    /** How many started following pfid at or after since (ms). */
    public synchronized int followersSince(String pfid, long since) {
        int count = 0;
        Map<String, Long> row = followers.get(pfid);
        if (row != null) {
            for (long at : row.values()) {
                if (at >= since) {
                    count++;
                }
            }
        }
        return count;
    }

    /** owner blacklists other: the follows between them end. */
    public synchronized void block(String owner, String other) {
        of(blacklists, owner).put(other, System.currentTimeMillis());
        unfollow(owner, other);
        unfollow(other, owner);
    }

    public synchronized void unblock(String owner, String other) {
        of(blacklists, owner).remove(other);
    }

    public synchronized boolean isBlocked(String owner, String other) {
        return has(blacklists, owner, other);
    }

    public synchronized List<String> blacklist(String owner) {
        return newestFirst(blacklists, owner);
    }

    /** visitor opened owner's page now. */
    public synchronized void visit(String owner, String visitor) {
        of(visits, owner).put(visitor, System.currentTimeMillis());
    }

    /** Who opened owner's page, newest visit first. */
    public synchronized List<String> visitors(String owner) {
        return newestFirst(visits, owner);
    }

    /** When visitor last opened owner's page, or 0. */
    public synchronized long lastVisit(String owner, String visitor) {
        Map<String, Long> row = visits.get(owner);
        Long at = row == null ? null : row.get(visitor);
        return at == null ? 0 : at;
    }
}

/*
 * Backend replacement: part of the stand-in for the app's server (the rooms the home feed, the
 * follow lists and going live know of), state in memory. Written from the client's calls
 * (shared/survey/net.md §2 D and J), not from any server source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One room per anchor, made the first time the anchor goes live and kept after the live ends (its
 * live_id stays; each live gets a new live_key). A room is live between start and end. Tests and
 * the room side open rooms through open(…).
 */
public final class LiveRooms {
    /** The topics a room is filed under (tag_id, tag_name): the prepare page's tag_list. */
    static final String[][] TAGS = {
            {"1", "Chat"}, {"2", "Music"}, {"3", "Games"}, {"4", "Make friends"}, {"5", "Stories"},
    };
    /** The room templates every anchor may use (room_template_own): 1 voice room, 4 avatar room. */
    static final List<Integer> TEMPLATES = Arrays.asList(1, 4);
    static final String[] TEMPLATE_NAMES = {"Voice room", "Avatar room"};

    public static final class Room {
        public final String liveId;
        public final String anchorPfid;
        public volatile String title = "";
        public volatile String cover = "";
        public volatile String tagId = "";
        public volatile String pushText = "";
        public volatile int templateType = 1;
        /** The start call's public flag, kept as sent. */
        public volatile int isPublic;
        private String liveKey = "";
        private boolean live;
        private long startedAt;
        private long endedAt;
        private long income;

        Room(String liveId, String anchorPfid) {
            this.liveId = liveId;
            this.anchorPfid = anchorPfid;
        }

        public synchronized String liveKey() {
            return liveKey;
        }

        public synchronized boolean isLive() {
            return live;
        }

        public synchronized long startedAt() {
            return startedAt;
        }

        public synchronized long endedAt() {
            return endedAt;
        }

        /** Gift income of the current (or last) live. */
        public synchronized long income() {
            return income;
        }

        /** The room side adds what gifts in this room earn the anchor. */
        public synchronized void addIncome(long amount) {
            income += amount;
        }

        public String tagName() {
            return LiveRooms.tagName(tagId);
        }
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(800001);

    static String tagName(String tagId) {
        for (String[] tag : TAGS) {
            if (tag[0].equals(tagId)) {
                return tag[1];
            }
        }
        return null;
    }

    /** The anchor's room, or null when the anchor never went live. */
    public Room ofAnchor(String pfid) {
        for (Room room : rooms.values()) {
            if (room.anchorPfid.equals(pfid)) {
                return room;
            }
        }
        return null;
    }

    public Room get(String liveId) {
        return liveId == null ? null : rooms.get(liveId);
    }

    /** The anchor's live room, or null. */
    public Room liveOf(String pfid) {
        Room room = ofAnchor(pfid);
        return room != null && room.isLive() ? room : null;
    }

    /** Opens the anchor's room (made on first use) with these settings; a live room stays live. */
    public synchronized Room open(String anchorPfid, String title, String cover, String tagId, int templateType) {
        Room room = ofAnchor(anchorPfid);
        if (room == null) {
            room = new Room(String.valueOf(nextId.getAndIncrement()), anchorPfid);
            rooms.put(room.liveId, room);
        }
        room.title = title;
        room.cover = cover;
        room.tagId = tagId;
        room.templateType = templateType;
        synchronized (room) {
            if (!room.live) {
                room.live = true;
                room.liveKey = UserStore.randomHex(8);
                room.startedAt = System.currentTimeMillis();
                room.income = 0;
            }
        }
        BackendServer.log("room " + room.liveId + " of " + anchorPfid + " is live");
        return room;
    }

    /** Ends the room's live; false when it was not live. */
    public boolean end(Room room) {
        synchronized (room) {
            if (!room.live) {
                return false;
            }
            room.live = false;
            room.endedAt = System.currentTimeMillis();
        }
        BackendServer.log("room " + room.liveId + " ended");
        return true;
    }

    /** Live rooms, the latest started first. */
    public List<Room> live() {
        List<Room> live = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.isLive()) {
                live.add(room);
            }
        }
        live.sort((a, b) -> Long.compare(b.startedAt(), a.startedAt()));
        return live;
    }

    public List<Room> all() {
        List<Room> all = new ArrayList<>(rooms.values());
        all.sort((a, b) -> Long.compare(b.startedAt(), a.startedAt()));
        return Collections.unmodifiableList(all);
    }
}

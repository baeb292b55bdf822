/*
 * Backend replacement: stands in for the app's server (private messages of the state socket),
 * state in memory. Written from the client's calls (shared/survey/net.md §3), not from any server
 * source.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All private messages in send order, and per user the unread count of each conversation. A
 * message's index is its place in the order, so history pages go back by index.
 */
public final class ImStore {
    public static final class Message {
        public final String index;
        public final String from;
        public final String to;
        public final String content;
        public final int msgType;
        public final long ts;
        public volatile int status;

        Message(String index, String from, String to, String content, int msgType, long ts) {
            this.index = index;
            this.from = from;
            this.to = to;
            this.content = content;
            this.msgType = msgType;
            this.ts = ts;
        }

        boolean between(String a, String b) {
            return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
        }
    }

    private final List<Message> messages = new ArrayList<>();
    /** owner pfid -> other pfid -> unread count */
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();

    public synchronized Message add(String from, String to, String content, int msgType) {
        long ts = System.currentTimeMillis();
        Message message = new Message(String.valueOf(messages.size() + 1), from, to, content, msgType, ts);
        messages.add(message);
        unread.computeIfAbsent(to, k -> new HashMap<>()).merge(from, 1, Integer::sum);
        return message;
    }

    public synchronized int unread(String owner, String other) {
        Map<String, Integer> counts = unread.get(owner);
        return counts == null ? 0 : counts.getOrDefault(other, 0);
    }

    public synchronized void markRead(String owner, String other) {
        Map<String, Integer> counts = unread.get(owner);
        if (counts != null) {
            counts.remove(other);
        }
    }

    /**
     * Up to size messages between a and b sent before beforeIndex (the newest ones when it is
     * empty), oldest first.
     */
    public synchronized List<Message> page(String a, String b, String beforeIndex, int size) {
        int before = messages.size() + 1;
        if (beforeIndex != null && !beforeIndex.isEmpty()) {
            try {
                before = Integer.parseInt(beforeIndex);
            } catch (NumberFormatException e) {
                before = messages.size() + 1;
            }
        }
        List<Message> page = new ArrayList<>();
        for (int i = Math.min(before - 1, messages.size()) - 1; i >= 0 && page.size() < size; i--) {
            Message message = messages.get(i);
            if (message.between(a, b)) {
                page.add(0, message);
            }
        }
        return page;
    }

    public synchronized String conversationId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }
}

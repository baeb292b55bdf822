package com.zaldanex.allclass.lib_common.util;

/**
 * All counters are static, so every caller shares one window and one debounce timestamp.
 */
public final class RateLimiter {
    private static final long DEBOUNCE_INTERVAL_MS = 500;
    public static final RateLimiter INSTANCE = new RateLimiter();
    private static long lastTapTime;
    private static long windowCount;
    private static long windowStartTime;

    private RateLimiter() {}

    // Returns true once maxPerWindow calls have already been made within the current window.
    public static boolean tryAcquire(int maxPerWindow, int windowMs) {
        long now = System.currentTimeMillis();
        // Holds on the very first call too, because windowStartTime starts at 0.
        if (now - windowStartTime >= windowMs) {
            windowStartTime = now;
            windowCount = 0;
        } else if (windowCount >= maxPerWindow) {
            return true;
        }
        windowCount++;
        return false;
    }

    // Returns true when called again within the debounce interval of the last accepted call.
    public static boolean isDebounced() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastTapTime;
        // Calls at 1000 and 1300 ms: the second is debounced. Rejected calls leave lastTapTime
        // unchanged, so a call at 1600 passes. A diff below 1, from the same millisecond or a
        // backward clock, is accepted.
        if (1 <= diff && diff < DEBOUNCE_INTERVAL_MS) {
            return true;
        }
        lastTapTime = currentTime;
        return false;
    }
}

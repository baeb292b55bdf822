/*
 * Supplies Fresco's memory cache limits. The total size is derived from the app's memory class,
 * while the entry counts and eviction limits are fixed. Each get() builds new params and re-reads
 * the memory class.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * fresco的内存监视者
 */
public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private final static int maxMemory = (int) Runtime.getRuntime().maxMemory();
    private final static int MAX_CACHE_COUNT = 300;

    private final static int MAX_EVICT_COUNT = 300;
    private final static int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;
    private final static int MAX_EVICT_SIZE = 100 * 1024 * 1024;
    private final static int DEFAULT_CACHE_SIZE = maxMemory / 4;

    private final ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    /**
     * Picks the memory cache size from the app's memory class.
     */
    private int computeMaxCacheSize() {
        // The memory class is in megabytes and is converted to bytes here. For example, 192 MB
        // becomes 201326592 bytes, and the final branch then returns a quarter of that, 48 MB.
        int max = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        // Small heaps get fixed sizes: a memory class under 32 MB gives 4 MB, and one under 64 MB
        // gives 6 MB.
        if (max < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (max < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            // Below Honeycomb a large heap is still capped at 8 MB instead of a quarter of the
            // memory class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return 8 * 1024 * 1024;
            } else {
                return max / 4;
            }
        }
    }

    @Override
    public MemoryCacheParams get() {
        return new MemoryCacheParams(
                this.computeMaxCacheSize(),
                MAX_CACHE_COUNT,
                MAX_EVICT_SIZE,
                MAX_EVICT_COUNT,
                MAX_CACHE_ENTRY_SIZE
        );
    }
}

/*
 * Fresco memory cache trim strategy that returns a trim ratio of zero for every trim type, so the
 * cache evicts nothing when memory is trimmed.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.imagepipeline.cache.MemoryCache;

public class NoTrimCacheStrategy implements MemoryCache.CacheTrimStrategy {
    private final String logTag = NoTrimCacheStrategy.class.getSimpleName();

    @Override
    public double getTrimRatio(MemoryTrimType memoryTrimType) {
        return 0;
    }
}

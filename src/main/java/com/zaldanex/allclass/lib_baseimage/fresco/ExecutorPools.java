/*
 * Supplies Fresco's image pipeline with its thread pools: a fixed two-thread pool for local
 * storage reads and writes, a one-thread pool for lightweight tasks, and decode, thumbnail and
 * scheduled background pools sized by the constructor argument. Each getter returns the same pool
 * on every call, so callers share them for the object's lifetime. Every pool builds its threads
 * through the nested factory, which passes Thread.MAX_PRIORITY to Fresco's PriorityThreadFactory
 * and names each thread.
 */
package com.zaldanex.allclass.lib_baseimage.fresco;

import androidx.annotation.NonNull;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

final class ExecutorPools implements ExecutorSupplier {
    private static final int IO_POOL_SIZE = 2;
    private static final int LIGHTWEIGHT_POOL_SIZE = 1;
    private final Executor ioExecutor = Executors.newFixedThreadPool(IO_POOL_SIZE, new NamedThreadFactory("IO"));
    private final Executor decodeExecutor;
    private final ScheduledExecutorService backgroundExecutor;
    private final Executor lightweightExecutor;
    private final Executor thumbnailExecutor;

    /**
     * core must be at least 1, because Executors.newFixedThreadPool throws
     * IllegalArgumentException for zero or less.
     */
    ExecutorPools(int core) {
        decodeExecutor = Executors.newFixedThreadPool(core, new NamedThreadFactory("Decode"));
        backgroundExecutor = Executors.newScheduledThreadPool(core, new NamedThreadFactory("Back"));
        lightweightExecutor = Executors.newFixedThreadPool(LIGHTWEIGHT_POOL_SIZE, new NamedThreadFactory("LW"));
        thumbnailExecutor = Executors.newFixedThreadPool(core, new NamedThreadFactory("thumbnail"));
    }

    @Override
    public Executor forBackgroundTasks() {
        return backgroundExecutor;
    }

    /**
     * Delayed background work runs on the same pool.
     */
    @Override
    public ScheduledExecutorService scheduledExecutorServiceForBackgroundTasks() {
        return backgroundExecutor;
    }

    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return lightweightExecutor;
    }

    /**
     * Reads and writes share the same two IO threads, so a slow write can hold up reads.
     */
    @Override
    public Executor forLocalStorageRead() {
        return ioExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return ioExecutor;
    }

    @Override
    public Executor forThumbnailProducer() {
        return thumbnailExecutor;
    }

    private static class NamedThreadFactory extends PriorityThreadFactory {
        /**
         * Static, so numbering runs across all pools: if the first thread is Fresco#1-Decode, the
         * next thread made by any pool gets number 2.
         */
        private static final AtomicInteger threadCounter = new AtomicInteger(1);
        private String poolName;

        NamedThreadFactory(String poolName) {
            super(Thread.MAX_PRIORITY);
            this.poolName = poolName;
        }

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = super.newThread(runnable);
            thread.setName("Fresco#" + threadCounter.getAndIncrement() + "-" + poolName);
            return thread;
        }
    }
}

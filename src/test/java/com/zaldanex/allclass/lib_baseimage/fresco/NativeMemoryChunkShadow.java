package com.zaldanex.allclass.lib_baseimage.fresco;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * The host's part of Fresco's native memory chunks (the device's libimagepipeline, which has no
 * JVM build): the loader is skipped and each allocation is a Java byte array at a made-up address,
 * so the pipeline's pooled buffers (network fetch, encoded cache) work. Registered for every test
 * in robolectric.properties.
 */
@Implements(NativeMemoryChunk.class)
public class NativeMemoryChunkShadow {

    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    private static long nextAddress = 0x1000;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = nextAddress;
        nextAddress += size + 0x10;
        BLOCKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        BLOCKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(address);
        System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long dest, long src, int count) {
        Map.Entry<Long, byte[]> from = block(src);
        Map.Entry<Long, byte[]> to = block(dest);
        System.arraycopy(from.getValue(), (int) (src - from.getKey()), to.getValue(), (int) (dest - to.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = block(address);
        return block.getValue()[(int) (address - block.getKey())];
    }

    private static synchronized Map.Entry<Long, byte[]> block(long address) {
        return BLOCKS.floorEntry(address);
    }
}

// Stand-in for VasDolly's channel reader (com.leon.channel.helper.ChannelReaderUtil): reads the channel
// name written into the installed APK's signing block (the ID-value pair under the channel id) and
// returns null when the APK carries none, as for a build with no channel written.
package com.leon.channel.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ChannelReaderUtil {

    private static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return null;
        }
        String path = context.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            // Only the ID-value pair in the signing block is looked at here; VasDolly's getChannel
            // also falls back to a channel written into the zip comment (its V1 scheme) when the
            // signing block holds none, so such an APK gives null in this stub.
            byte[] value = readSigningBlockValue(apk, CHANNEL_BLOCK_ID);
            if (value == null || value.length == 0) {
                return null;
            }
            return new String(value, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readSigningBlockValue(RandomAccessFile apk, int id) throws IOException {
        long centralDirOffset = findCentralDirectoryOffset(apk);
        if (centralDirOffset < 24 + SIG_BLOCK_MAGIC.length) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        byte[] magic = new byte[SIG_BLOCK_MAGIC.length];
        footer.position(8);
        footer.get(magic);
        if (!java.util.Arrays.equals(magic, SIG_BLOCK_MAGIC)) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer pairs = read(apk, blockStart + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            byte[] value = new byte[(int) (length - 4)];
            pairs.get(value);
            if (pairId == id) {
                return value;
            }
        }
        return null;
    }

    private static long findCentralDirectoryOffset(RandomAccessFile apk) throws IOException {
        long fileLength = apk.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        int maxComment = (int) Math.min(0xffff, fileLength - EOCD_MIN_SIZE);
        ByteBuffer tail = read(apk, fileLength - EOCD_MIN_SIZE - maxComment, EOCD_MIN_SIZE + maxComment);
        for (int comment = 0; comment <= maxComment; comment++) {
            int pos = tail.capacity() - EOCD_MIN_SIZE - comment;
            if (tail.getInt(pos) == EOCD_SIGNATURE && (tail.getShort(pos + 20) & 0xffff) == comment) {
                return tail.getInt(pos + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

// Replacement for Walle's WalleChannelReader (an outside library not available here), written from the
// public APK Signing Block format: the channel info is a UTF-8 JSON object stored as the ID-value pair
// 0x71777777 of the APK Signing Block, which sits right before the ZIP central directory of the installed APK.
package com.meituan.android.walle;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    /**
     * The "channel" value of the APK's channel info; null when there is none.
     */
    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    /**
     * The value under key in the APK's channel info; null when there is no APK, no block or no entry.
     */
    public static String get(Context context, String key) {
        try {
            String json = readChannelInfo(new File(context.getApplicationInfo().sourceDir));
            if (json == null) {
                return null;
            }
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelInfo(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // The end of central directory record is 22 bytes plus a comment of at most 65535 bytes. It is
            // found from the end, where the comment length must reach exactly to the end of the file.
            int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
            ByteBuffer tail = read(file, length - tailSize, tailSize);
            int eocd = -1;
            for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirectoryOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
            // The block ends with its size (uint64) and the 16-byte magic, right before the central directory.
            if (centralDirectoryOffset < 32 || centralDirectoryOffset > length) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirectoryOffset - 24, 24);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The size counts everything after the leading size field: the pairs, the size again and the magic.
            long blockSize = footer.getLong(0);
            if (blockSize < 24 || blockSize + 8 > centralDirectoryOffset || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            ByteBuffer pairs = read(file, centralDirectoryOffset - blockSize, (int) blockSize - 24);
            // Each pair: uint64 length, then a uint32 id and length - 4 bytes of value.
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                int valueLength = (int) pairLength - 4;
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(pairs.array(), pairs.position(), valueLength, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

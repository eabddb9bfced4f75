package com.rallalio.mylibrary.channel;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the install channel that the channel packer writes into the APK Signing Block (id
 * 0x71777777, a JSON object with "channel"). An APK without it, or one that can't be read, is the
 * official channel.
 */
public class WalleChannelReader {
    public static final String DEFAULT_CHANNEL = "official";
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String payload = readChannelBlock(apk);
            if (payload != null) {
                String channel = new JSONObject(payload).optString("channel");
                if (!channel.isEmpty()) return channel;
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_CHANNEL;
    }

    private static String readChannelBlock(RandomAccessFile apk) throws Exception {
        long centralDirOffset = centralDirectoryOffset(apk);
        if (centralDirOffset < 32) return null;
        // The signing block ends right before the central directory with its size and magic.
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) return null;
        long pairsStart = centralDirOffset - blockSize;
        ByteBuffer pairs = read(apk, pairsStart, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) return new String(value, StandardCharsets.UTF_8);
        }
        return null;
    }

    /** Finds the End Of Central Directory record (it may be followed by a comment of up to 64 KB). */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        int tail = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer buffer = read(apk, length - tail, tail);
        for (int i = tail - 22; i >= 0; i--) {
            if (buffer.getInt(i) == 0x06054b50) return buffer.getInt(i + 16) & 0xFFFFFFFFL;
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

// Stand-in for Walle 1.1's WalleChannelReader: the library is not served by any registry.
// Reads the channel that a packaging step wrote into the APK Signing Block (id 0x71777777, a JSON object
// with a "channel" key); null when the APK has none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            byte[] block = signingBlock(apk);
            if (block == null) return null;
            ByteBuffer pairs = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            pairs.position(8);
            while (pairs.remaining() >= 24 + 12) { // stop before the trailing size and magic
                long length = pairs.getLong();
                int id = pairs.getInt();
                int valueLength = (int) length - 4;
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
                pairs.position(pairs.position() + valueLength);
            }
        } catch (Exception e) {
            // no APK, not a zip, or no signing block: no channel
        }
        return null;
    }

    /** The APK Signing Block (which sits right before the zip's central directory), or null. */
    private static byte[] signingBlock(RandomAccessFile apk) throws Exception {
        long size = apk.length();
        for (long eocd = size - 22; eocd >= Math.max(0, size - 22 - 0xFFFF); eocd--) {
            apk.seek(eocd);
            if (Integer.reverseBytes(apk.readInt()) != 0x06054b50) continue;
            apk.seek(eocd + 16);
            long centralDir = Integer.reverseBytes(apk.readInt()) & 0xFFFFFFFFL;
            if (centralDir < 32) return null;
            byte[] footer = new byte[24];
            apk.seek(centralDir - 24);
            apk.readFully(footer);
            ByteBuffer f = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = f.getLong();
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) return null;
            long start = centralDir - blockSize - 8;
            if (start < 0 || blockSize > Integer.MAX_VALUE - 8) return null;
            byte[] block = new byte[(int) (blockSize + 8)];
            apk.seek(start);
            apk.readFully(block);
            return block;
        }
        return null;
    }
}

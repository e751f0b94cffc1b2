// Stand-in for the wristband vendor SDK's byte helpers (a vendor jar that no registry serves). The
// band sends its numbers little-endian (the app reads dates day, month, year from the low bytes up).
package com.huichenghe.bleControl.Utils;

public class FormatUtils {
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** The 4-byte little-endian integer at offset. */
    public static int byte2Int(byte[] value, int offset) {
        return (value[offset] & 0xff) | (value[offset + 1] & 0xff) << 8
                | (value[offset + 2] & 0xff) << 16 | (value[offset + 3] & 0xff) << 24;
    }
}

package com.galvalia.screenshare.premium.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Int to bytes and back for the tunnel frames, big-endian on both ends, and a plain write helper.
 */
public class ByteUtils {

    public static int toInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    public static byte[] toBytes(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
                (byte) (value >>> 8), (byte) value };
    }

    public static void writeBytes(OutputStream output, byte[] buffer, int offset, int count, boolean flush) throws IOException {
        output.write(buffer, offset, count);
        if (flush) {
            output.flush();
        }
    }
}

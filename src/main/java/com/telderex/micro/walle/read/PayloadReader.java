package com.telderex.micro.walle.read;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads channel (payload) entries from an APK file
 */
public final class PayloadReader {
    private PayloadReader() {
    }

    @SuppressWarnings("WeakerAccess")
    public static String getString(File apkFile, int id) {
        byte[] channelBytes = get(apkFile, id);
        if (channelBytes == null) return null;
        try {
            // UTF-8 is always supported by Java, so the catch below does not run.
            return new String(channelBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the bytes stored under the given id in the APK signature block or {@code null} if
     * there is no such information.
     *
     * @param apkFile APK file
     * @param id      the channel id
     * @return bytes or {@code null} if information not found
     */
    @SuppressWarnings("WeakerAccess")
    public static byte[] get(File apkFile, int id) {
        Map<Integer, ByteBuffer> all = getAll(apkFile);
        // null covers several cases: an unreadable file, a missing signing block, or a missing id.
        if (all == null) return null;
        ByteBuffer buffer = all.get(id);
        if (buffer == null) return null;
        return getBytes(buffer);
    }

    private static byte[] getBytes(ByteBuffer buffer) {
        // The buffer may view part of a larger backing array. Only the bytes between position and
        // limit are copied, shifted by arrayOffset.
        byte[] data = buffer.array();
        int offset = buffer.arrayOffset();

        return Arrays.copyOfRange(data,
                offset + buffer.position(),
                offset + buffer.limit());
    }

    private static Map<Integer, ByteBuffer> getAll(File apkFile) {
        RandomAccessFile apk = null;
        FileChannel fc = null;
        try {
            apk = new RandomAccessFile(apkFile, "r");
            fc = apk.getChannel();

            return ApkUtil.findIdValues(ApkUtil.findApkSigningBlock(fc).getFirst());
        } catch (IOException | SignatureNotFoundException e) {
            return null;
        } finally {
            // Both are closed independently, so a failure closing one still lets the other close.
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ignored) {
                }
            }
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

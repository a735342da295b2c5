package com.netease.ntunisdk.unifix.cps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The CPS channel of an APK signed without a v2 block: it is the zip comment, at the end of the
 * end-of-central-directory record (22 bytes plus the comment).
 */
public class ApkChannelReader {
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_MAGIC = 0x06054b50;

    /** The zip comment, or null when there is none or the file is no zip. */
    public static String readComment(File apk) {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(raf);
            if (eocd < 0) {
                return null;
            }
            raf.seek(eocd + 20);
            int len = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
            if (len == 0) {
                return null;
            }
            byte[] comment = new byte[len];
            raf.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readChannel(File apk, String comment) {
        return comment;
    }

    /** Writes the channel as the zip comment, replacing any comment there was. */
    public static void writeChannel(File apk, String channel) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "rw")) {
            long eocd = findEocd(raf);
            if (eocd < 0) {
                throw new IOException("no zip end record in " + apk);
            }
            byte[] comment = channel.getBytes(StandardCharsets.UTF_8);
            raf.seek(eocd + 20);
            raf.writeShort(Short.reverseBytes((short) comment.length));
            raf.write(comment);
            raf.setLength(eocd + EOCD_SIZE + comment.length);
        }
    }

    private static long findEocd(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xffff; pos--) {
            raf.seek(pos);
            if (Integer.reverseBytes(raf.readInt()) == EOCD_MAGIC) {
                return pos;
            }
        }
        return -1;
    }
}

/*
 * Finds the APK Signing Block and splits it into its id-value pairs. findApkSigningBlock first
 * gets the central directory offset from the zip end-of-central-directory record. It then reads
 * the 24-byte footer just before that offset, checks the magic, and uses the footer's size to read
 * the whole block. findIdValues walks the pairs between the leading size field and that footer.
 * All multi-byte fields are little-endian.
 */
package com.telderex.micro.walle.read;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Locates the APK Signing Block (between the zip entries and the central directory) and reads its
 * id-value pairs.
 */
final class ApkUtil {
    /**
     * An end-of-central-directory record with an empty comment is 22 bytes, so a shorter file
     * cannot be a zip.
     */
    private static final int EOCD_MIN_SIZE = 22;
    /**
     * The zip end-of-central-directory record signature, read as a little-endian int.
     */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig Block 42", first 8 bytes
    private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // last 8 bytes

    private ApkUtil() {
    }

    /**
     * @return the whole signing block and its offset in the file
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fc) throws IOException, SignatureNotFoundException {
        // The block must end exactly where the central directory starts, so the footer is read at
        // cdOffset - 24.
        long cdOffset = findCentralDirectoryOffset(fc);
        // The block needs at least 32 bytes: the 8-byte leading size plus the 24-byte footer.
        if (cdOffset < 32) {
            throw new SignatureNotFoundException("no room for a signing block");
        }
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        fc.read(footer, cdOffset - 24);
        footer.flip();
        long blockSize = footer.getLong(0);
        if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("no signing block before the central directory");
        }
        // The size field counts everything after the leading 8-byte size, so the whole block is 8
        // bytes longer. For example, blockSize 4096 and cdOffset 100000 give total 4104 and start
        // 95896.
        long total = blockSize + 8;
        long start = cdOffset - total;
        // A size below 24 cannot hold the footer. A total above Integer.MAX_VALUE cannot fit in
        // one int-indexed ByteBuffer.
        if (blockSize < 24 || start < 0 || total > Integer.MAX_VALUE) {
            throw new SignatureNotFoundException("bad signing block size " + blockSize);
        }
        ByteBuffer block = ByteBuffer.allocate((int) total).order(ByteOrder.LITTLE_ENDIAN);
        fc.read(block, start);
        block.flip();
        // The leading size copy must match the one in the footer, or the block is treated as
        // absent.
        if (block.getLong(0) != blockSize) {
            throw new SignatureNotFoundException("signing block sizes differ");
        }
        return new Pair<>(block, start);
    }

    /**
     * @return each pair's value by id, in file order
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        // The duplicate leaves the caller's position and limit untouched. Its byte order resets to
        // big-endian, so little-endian is set again.
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        // Stops before the 24-byte footer. Reading starts after the leading 8-byte size.
        pairs.limit(block.capacity() - 24);
        // Each pair needs at least 12 bytes: an 8-byte length followed by a 4-byte id.
        while (pairs.remaining() >= 12) {
            long len = pairs.getLong();
            // The length covers the id plus the value. Below 4 it cannot hold the id, and above
            // remaining it would run past the footer.
            if (len < 4 || len > pairs.remaining()) {
                throw new SignatureNotFoundException("bad pair length " + len);
            }
            int id = pairs.getInt();
            // A length of 20 gives a 16-byte value. The bytes are copied, so the map does not
            // share the block's storage. A repeated id replaces the earlier value but keeps the
            // first id's place in the map.
            byte[] value = new byte[(int) len - 4];
            pairs.get(value);
            values.put(id, ByteBuffer.wrap(value));
        }
        return values;
    }

    private static long findCentralDirectoryOffset(FileChannel fc) throws IOException, SignatureNotFoundException {
        long size = fc.size();
        if (size < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("not a zip");
        }
        // The record is 22 bytes plus a comment of at most 0xffff bytes, so that is the farthest
        // back it can start.
        int maxBack = (int) Math.min(size, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = ByteBuffer.allocate(maxBack).order(ByteOrder.LITTLE_ENDIAN);
        fc.read(tail, size - maxBack);
        // Scans backward from the last place a 22-byte record fits, so the record nearest the
        // file's end wins. For a 1000-byte file the scan starts at index 978.
        for (int i = maxBack - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                // The central directory offset sits 16 bytes into the record. It is masked to read
                // it as an unsigned 32-bit value.
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        throw new SignatureNotFoundException("no end of central directory");
    }
}

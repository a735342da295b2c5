// Stand-in for HDiffPatch's JNI patcher (native libhpatchz): applies diffs in a plain stand-in format of copy and add operations.
package com.github.sisong;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class HPatch {
    /** The diff starts with this magic; then ops: 'C' offset(long) length(long) copies from the old file, 'A' length(long) bytes adds. */
    public static final String MAGIC = "HPATCHSTUB1";
    public static final int SUCCESS = 0;
    public static final int ERROR_DIFF = 1;
    public static final int ERROR_IO = 2;

    public static int patch(String oldPath, String diffPath, String outNewPath, long cacheMemory) {
        try (RandomAccessFile old = new RandomAccessFile(oldPath, "r");
             DataInputStream diff = new DataInputStream(new BufferedInputStream(new FileInputStream(diffPath)));
             OutputStream out = new FileOutputStream(outNewPath)) {
            byte[] magic = new byte[MAGIC.length()];
            diff.readFully(magic);
            if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
                return ERROR_DIFF;
            }
            byte[] buf = new byte[(int) Math.max(4096, Math.min(cacheMemory, 1 << 20))];
            int op;
            while ((op = diff.read()) != -1) {
                if (op == 'C') {
                    long offset = diff.readLong();
                    long len = diff.readLong();
                    if (offset < 0 || len < 0 || offset + len > old.length()) return ERROR_DIFF;
                    old.seek(offset);
                    while (len > 0) {
                        int n = old.read(buf, 0, (int) Math.min(buf.length, len));
                        out.write(buf, 0, n);
                        len -= n;
                    }
                } else if (op == 'A') {
                    long len = diff.readLong();
                    while (len > 0) {
                        int n = diff.read(buf, 0, (int) Math.min(buf.length, len));
                        if (n < 0) return ERROR_DIFF;
                        out.write(buf, 0, n);
                        len -= n;
                    }
                } else {
                    return ERROR_DIFF;
                }
            }
            return SUCCESS;
        } catch (IOException e) {
            return ERROR_IO;
        }
    }
}

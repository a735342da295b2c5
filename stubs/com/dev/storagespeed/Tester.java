// Stand-in for the storage-speed probe (com.dev.storagespeed): times a small write to the app's cache dir.
package com.dev.storagespeed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class Tester {
    private static volatile int sMbPerSec = 0;

    /** Measures once, in the background; mbPerSec stays 0 until then. */
    public static void preCheck(Context context) {
        final File dir = context.getCacheDir();
        new Thread(() -> {
            File f = new File(dir, "storagespeed.tmp");
            byte[] block = new byte[1 << 20];
            long start = System.nanoTime();
            try (FileOutputStream out = new FileOutputStream(f)) {
                for (int i = 0; i < 4; i++) {
                    out.write(block);
                }
                out.getFD().sync();
                long ns = Math.max(1, System.nanoTime() - start);
                sMbPerSec = (int) (4L * 1000000000L / ns);
            } catch (Exception ignored) {
            } finally {
                f.delete();
            }
        }, "storagespeed").start();
    }

    public static int mbPerSec() {
        return sMbPerSec;
    }
}

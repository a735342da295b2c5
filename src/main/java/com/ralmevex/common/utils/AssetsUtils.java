/*
 * Reads asset files as text and copies asset files or whole folder trees into a filesystem
 * directory, both through one buffered stream copy. Failures are logged through LogUtil.e and
 * swallowed: the reader returns null and the copier simply stops.
 */
package com.ralmevex.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and copies files shipped in assets.
 */
public class AssetsUtils {

    /**
     * The asset as UTF-8 text, or null when it is missing.
     */
    public static String readStringFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // The whole asset is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("AssetsUtils", "readStringFromAssets " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies an asset file, or an asset folder with all it holds, into destDir.
     */
    public static void copyAssetsToSD(Context context, String assetPath, String destDir) {
        try {
            // A plain file lists no children, and that is how a file is told apart from a folder;
            // an empty folder also lists nothing, so it is treated as a file, fails to open and is
            // only logged.
            String[] children = context.getAssets().list(assetPath);
            String name = new File(assetPath).getName();
            if (children != null && children.length > 0) {
                File dir = new File(destDir, name);
                dir.mkdirs();
                for (String child : children) {
                    // Example: copying "models" with child "a.bin" into /data/x creates
                    // /data/x/models, then recurses with "models/a.bin" and "/data/x/models",
                    // which writes /data/x/models/a.bin.
                    copyAssetsToSD(context, assetPath + "/" + child, dir.getAbsolutePath());
                }
                return;
            }
            // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream
            // throws and the error is logged. An existing file with the same name is overwritten.
            new File(destDir).mkdirs();
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(new File(destDir, name))) {
                copy(in, out);
            }
        } catch (IOException e) {
            LogUtil.e("AssetsUtils", "copyAssetsToSD " + assetPath + ": " + e.getMessage());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream, and only len bytes are written because the last
        // chunk may fill just part of the buffer.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

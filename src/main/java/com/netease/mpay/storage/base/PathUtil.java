package com.netease.mpay.storage.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the SDK's files outside the preferences. Shared files (shared == true) sit in the
 * common external storage folder, so other installs reading the same folder find them; the others
 * sit in the app's own external files folder, or its internal one when there is none.
 */
public class PathUtil {

    private static String root(Context context, boolean shared) {
        File dir = null;
        if (shared) {
            dir = new File(Environment.getExternalStorageDirectory(), "mpay");
        } else {
            try {
                dir = context.getExternalFilesDir(null);
            } catch (Throwable ignored) {
            }
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        return dir.getAbsolutePath();
    }

    public static String buildPath(Context context, String[] parts, boolean shared) {
        StringBuilder sb = new StringBuilder(root(context, shared)).append(File.separator);
        if (parts != null) {
            for (String part : parts) {
                sb.append(part).append(File.separator);
            }
        }
        return sb.toString();
    }

    public static String getFilePath(Context context, String[] parts, String fileName, boolean shared) {
        return buildPath(context, parts, shared) + fileName;
    }

    public static boolean makeDirs(Context context, String[] parts, boolean shared) {
        File dir = new File(buildPath(context, parts, shared));
        return dir.isDirectory() || dir.mkdirs();
    }
}

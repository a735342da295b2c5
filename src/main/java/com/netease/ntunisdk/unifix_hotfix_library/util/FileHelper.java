/*
 * Path, text, JSON, copy and delete helpers built on plain java.io streams. Text always goes
 * through UTF-8 bytes. Reads pass through readStream and writes through writeStream, which creates
 * the parent directory and closes the input stream it is given. readJson and writeJson build on
 * readText and writeText, and checkVersionFile compares a file's trimmed text. Failures are logged
 * with LogUtil.w rather than thrown.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the hot fix: paths, text and JSON files, copies and deletes. Reads give null
 * and writes false on failure.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    public static String resolvePath(String... parts) {
        return resolveFile(parts).getAbsolutePath();
    }

    /**
     * The first part is the base, and each later part is one child level. For example, ("/data",
     * "a", "b.txt") gives /data/a/b.txt. At least one part is required, because parts[0] is read.
     */
    public static File resolveFile(String... parts) {
        File f = new File(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            f = new File(f, parts[i]);
        }
        return f;
    }

    public static boolean prepareDir(File dir) {
        // A directory that already exists counts as success. When a plain file sits at the path,
        // mkdirs fails and the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * A null or missing file counts as already deleted. Children are removed depth-first, and
     * their results are ignored. The result is only that of the top delete, which fails when a
     * child could not be removed first.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(File dir) {
        return deleteRecursive(dir);
    }

    /**
     * The loop copies 8 KB chunks until read returns -1, then decodes all bytes at once, so a
     * multi-byte character split across chunks still decodes. The stream is closed whatever the
     * outcome.
     */
    public static String readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.w(TAG, "readStream: " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readText(File file) {
        // A missing path or a directory gives null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            LogUtil.w(TAG, "readText: " + e);
            return null;
        }
    }

    /**
     * Overwrites an existing file. The caller's input stream is consumed and closed in the finally
     * block.
     */
    public static boolean writeStream(File file, InputStream in) {
        File parent = file.getParentFile();
        if (parent != null && !prepareDir(parent)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.w(TAG, "writeStream " + file + ": " + e);
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean writeText(File file, String text) {
        return writeStream(file, new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean copyFile(File from, File to) {
        try {
            // A missing source throws FileNotFoundException, which is caught here and gives false.
            return writeStream(to, new FileInputStream(from));
        } catch (IOException e) {
            LogUtil.w(TAG, "copyFile " + from + ": " + e);
            return false;
        }
    }

    /**
     * Gives null when the file is missing or unreadable and when its text is not a JSON object.
     */
    public static JSONObject readJson(File file) {
        String text = readText(file);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LogUtil.w(TAG, "readJson " + file + ": " + e);
            return null;
        }
    }

    public static boolean writeJson(File file, JSONObject json) {
        return writeText(file, json.toString());
    }

    public static String getJsonString(JSONObject json, String key) {
        // optString with a null fallback gives null for an absent key instead of an empty string.
        // A null json also gives null.
        return json == null ? null : json.optString(key, null);
    }

    /** True when the file holds exactly the given version text. */
    public static boolean checkVersionFile(File file, String version) {
        // Trimming lets a trailing newline pass: a file holding "1.2\n" matches version "1.2". A
        // missing file or a null version gives false.
        String text = readText(file);
        return text != null && version != null && version.equals(text.trim());
    }
}

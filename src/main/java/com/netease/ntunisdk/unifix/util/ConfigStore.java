/*
 * Thin helpers for the updater's files under a unifix dir. Key writes read unifixOther.info as
 * JSON, set one key and write the whole object back; put, save and writeAttribute all route there,
 * while application keys go to ShareUniFixUtils. Whole-file writes, reads and recursive deletes
 * delegate to FileHelper and ShareUniFixUtils, MD5 is computed here, and several methods are other
 * names for the same operation.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Handler;

import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * The updater's files in the unifix dir: keys of unifixOther.info and unifixApplication.info,
 * whole info files, MD5 checks and clean-up.
 */
public class ConfigStore {
    private static final String TAG = "ConfigStore";

    /** Sets key in the dir's unifixOther.info, which the loader reads at start. */
    public static void putOtherInfo(String dir, String key, Object value) {
        File file = new File(dir, ShareUniFixUtils.UNIFIX_INFO_OTHER_FILE);
        // When readJson gives null, the next line starts from an empty object, so the file ends up
        // holding just this key.
        JSONObject json = FileHelper.readJson(file);
        // JSONObject.put throws for a null key or a non-finite double; the file is then left
        // untouched.
        try {
            (json == null ? json = new JSONObject() : json).put(key, value);
        } catch (JSONException e) {
            Logger2.warn(TAG, "putOtherInfo " + key + ": " + e);
            return;
        }
        // Writes back the whole object, keeping every other key read above.
        FileHelper.writeJson(file, json);
    }

    public static void put(String dir, String key, Object value) {
        putOtherInfo(dir, key, value);
    }

    public static void save(String dir, String key, Object value) {
        putOtherInfo(dir, key, value);
    }

    public static void writeAttribute(String dir, String key, Object value) {
        putOtherInfo(dir, key, value);
    }

    public static void putApplicationInfo(String dir, String key, Object value) {
        ShareUniFixUtils.writeApplicationInfo(dir, key, value);
    }

    /** Replaces the whole file dir/fileName with content. */
    public static boolean writeInfo(String dir, String fileName, String content) {
        // Null content writes an empty file instead of failing.
        return FileHelper.writeText(new File(dir, fileName), content == null ? "" : content);
    }

    public static boolean writeTextFile(String dir, String fileName, String content) {
        return writeInfo(dir, fileName, content);
    }

    public static boolean writeFile(String dir, String fileName, String content) {
        return writeInfo(dir, fileName, content);
    }

    public static String readFile(String path) {
        return ShareUniFixUtils.readFileContent(path);
    }

    /** Lower-case hex MD5 of the file, or "" when it cannot be read. */
    public static String getFileHash(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Stops at -1, the end of the stream; read cannot return 0 for this non-empty buffer.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lower-case hex digits per byte, so the 16 digest bytes give 32 characters; a
                // byte 0x0a becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Covers a missing file, a read error and a missing MD5 provider alike.
            Logger2.warn(TAG, "getFileHash " + path + ": " + e);
            return "";
        }
    }

    /** True when the file at path has the expected MD5; an empty expectation never matches. */
    public static boolean matchFileMd5(String md5, String path, Handler handler, int what) {
        // Checked first so an empty expectation can never equal the "" that getFileHash returns on
        // failure.
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        String hash = getFileHash(path);
        Logger2.info(TAG, "matchFileMd5 " + what + " expected | actual : " + md5 + " | " + hash);
        // Case-insensitive, so an upper-case expected hash still matches the lower-case one
        // computed.
        return md5.equalsIgnoreCase(hash);
    }

    public static boolean delete(File file) {
        return FileHelper.deleteRecursive(file);
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteDir(File dir) {
        return delete(dir);
    }

    public static boolean deleteDir(String dir) {
        return delete(new File(dir));
    }

    /** Deletes the named files of dir; true when all are gone. */
    public static boolean deleteFiles(String dir, List<String> names) {
        // An empty list gives true.
        boolean all = true;
        for (String name : names) {
            // The non-short-circuit &= tries every file even after one fails; a single failure
            // makes the result false.
            all &= delete(new File(dir, name));
        }
        return all;
    }

    /** Deletes everything in dir except the named files. */
    public static void deleteFilesInDir(String dir, List<String> keep) {
        // listFiles gives null when dir is missing or not a directory; then nothing is deleted.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only direct children are matched by name; a kept name keeps the whole subtree under
            // it.
            if (!keep.contains(f.getName())) {
                delete(f);
            }
        }
    }

    public static void removeFiles(String dir, List<String> keep) {
        deleteFilesInDir(dir, keep);
    }
}

/*
 * Keeps per-version bookkeeping for updates: APK data goes in the file from getApkVerInfoFile and
 * native library data in the file from getSoInfoFile, both inside an app-private directory. Each
 * setter reads the whole JSON object through readInfo, changes one key and writes the whole object
 * back with FileHelper. A setter returns false for a null context or any exception. Version codes
 * become string keys, and ignore_ver holds a single version code per file.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VersionInfoStore {
    /**
     * Returns null for a null context; otherwise it returns a File object, which may not exist yet
     * on disk.
     */
    public static File getApkVerInfoFile(Context context) {
        if (context == null) {
            return null;
        } else {
            File folder = context.getDir("", Context.MODE_PRIVATE);
            return new File(folder, "apk_ver.info");
        }
    }

    /**
     * When FileHelper.readJson returns null, an empty object is used instead, so the first write
     * creates the file holding only the new key.
     */
    public static JSONObject readInfo(File f) {
        JSONObject json = FileHelper.readJson(f);
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    public static boolean setApkIgnoreVersion(Context context, int versionCode) {
        if (context == null) {
            return false;
        }

        boolean ret = false;
        try {
            File f = getApkVerInfoFile(context);
            JSONObject json = readInfo(f);
            // Replaces any version stored earlier, so only the latest ignored version is kept.
            json.put("ignore_ver", versionCode);
            ret = FileHelper.writeJson(f, json);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            Logger2.error("", "setApkIgnoreVersion -> e: " + e.getMessage());
        }
        return ret;
    }

    public static boolean updateApkHash(Context context, int tagetVersionCode, String hash) {
        if (context == null) {
            return false;
        }

        boolean ret = false;
        try {
            File f = getApkVerInfoFile(context);
            JSONObject json = readInfo(f);
            // The version code becomes a decimal key, e.g. 120 stores the hash under "120", and a
            // later call for the same code replaces it.
            json.put(String.valueOf(tagetVersionCode), hash);
            ret = FileHelper.writeJson(f, json);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            Logger2.error("", "updateApkHash -> e: " + e.getMessage());
        }
        return ret;
    }

    public static boolean updateSoList(Context context, int versionCode, JSONArray soArray) {
        if (context == null) {
            return false;
        }

        boolean ret = false;
        try {
            File f = getSoInfoFile(context);
            JSONObject json = readInfo(f);
            // Stores the whole array under the version key, replacing any array saved earlier for
            // that code.
            json.put(String.valueOf(versionCode), soArray);
            ret = FileHelper.writeJson(f, json);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            Logger2.error("", "updateSoList -> e: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Handles a null context the same way as getApkVerInfoFile.
     */
    public static File getSoInfoFile(Context context) {
        if (context == null) {
            return null;
        } else {
            File dir = context.getDir("", Context.MODE_PRIVATE);
            return new File(dir, "");
        }
    }

    public static boolean setSoIgnoreVersion(Context context, int versionCode) {
        if (context == null) {
            return false;
        }

        boolean ret = false;
        try {
            File f = getSoInfoFile(context);
            JSONObject json = readInfo(f);
            // Uses the same ignore_ver key as the APK file, but writes it to the library info
            // file.
            json.put("ignore_ver", versionCode);
            ret = FileHelper.writeJson(f, json);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            Logger2.error("", "setSoIgnoreVersion -> e: " + e.getMessage());
        }
        return ret;
    }
}

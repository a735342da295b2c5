/*
 * Keeps the on-disk state for native library (.so) hot fixes in an app-private directory "so_uf",
 * which holds two slot directories, "castor" and "pollux", each with its own unifixSoConfig.info
 * and lib tree, plus an active config copy at the root and a separate key-value file. getConfigs
 * reads both slot configs and orders them by so_version_code. getUsableSoLibDir and getHotfixMode
 * walk that order and compare the config version codes with the installed app's version code. On a
 * match they copy the slot config to the root. The static fields record the last such copy and are
 * read by cleanOldCtrlDirs, which prunes the inactive slot directories. Many methods are static
 * synchronized and so share the class lock.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SoFixBaseUtils {

    public static int soFixState;
    /**
     * Set to true by copySoConfigInfo after it writes the root config. cleanOldCtrlDirs reads it
     * to decide whether to reset the active slot's overlay-install flag.
     */
    public static boolean soConfigCopied = false;
    /**
     * The so_version_code of the slot config most recently copied to the root by copySoConfigInfo.
     */
    public static int copiedSoVersionCode = 0;
    /**
     * What the last copy replaced. This is the old root config's so_version_code, or, when no root
     * config existed, the new config's full_fix_apk_version_code, which is an app version code and
     * not a so version.
     */
    public static int replacedSoVersionCode = 0;

    /**
     * A key-value file at the root, kept apart from unifixSoConfig.info and used only by
     * getOtherConfigValue and putOtherConfigValue.
     */
    public static File getOtherConfigFile(Context ctx) {
        File root = getSoFixRootDir(ctx);
        return new File(root, "unifixSoOtherConfig.info");
    }

    /**
     * 获取对应 ctrl 目录下的 unifixSoConfig.info 文件
     */
    public static synchronized File getReadySoConfigFile(Context ctx, String ctrl) {
        LogUtil.i("SoFixBaseUtils", "getReadySoConfigInfoFile");

        File root = getSoFixRootDir(ctx);

        // The slot name becomes one path segment under the root. The slot directory is created if
        // missing, and null is returned only when mkdirs fails. The config file itself is not
        // created here.
        File ctrlDir = FileHelper.resolveFile(root.getAbsolutePath(), ctrl);
        if (!ctrlDir.exists()) {
            if (!ctrlDir.mkdirs()) {
                return null;
            }
        }

        return new File(ctrlDir, "unifixSoConfig.info");
    }

    public static File getLibDirForCtrl(File file, String ctrl) {
        return FileHelper.resolveFile(file.getAbsolutePath(),
                "lib", ctrl);
    }

    /**
     * 遍历 so 目录，看是否有可用的 so 版本, 若有则返回 so lib 目录
     *
     * @return 可用 so 库所在的 lib 目录
     */
    public static synchronized String getUsableSoLibDir(Context ctx, boolean checkMainVersion, int mainVersion) {
        List<JSONObject> list;

        LogUtil.i("SoFixBaseUtils", "noFullConfigInfo");

        // Always two entries with the higher-versioned slot first, and either entry may be null,
        // which the loop skips.
        list = getConfigs(ctx);

        for (JSONObject config : list) {
            try {
                // A missing key makes getInt throw JSONException, which the catch below turns into
                // a skip to the next config.
                if (config ==null ||
                        config.getInt("so_fix_flag") != 1) {
                    continue;
                }

                int baseAppVer = config.getInt("base_apk_version_code");
                // Example: the app versionCode is 120 and the config has base_apk_version_code 120
                // and full_fix_apk_version_code 120, so the else branch runs. If either value is
                // 121, the first branch runs instead.
                int appVer = ShareUniFixUtils.getVersionCode(ctx);

                int soFullVersionCode = config.getInt("full_fix_apk_version_code");
                LogUtil.i("SoFixBaseUtils", "baseVersionCode: " + baseAppVer + " appVersionCode: " + appVer);
                //若 baseAppVer appVer 所使用的App版本基础对齐
                if (appVer != baseAppVer || soFullVersionCode != appVer) {
                    //若版本不一致且不是覆盖安装后的 so 热更, 则把所有 so 删除
                    if (!config.optBoolean("so_fix_after_overlay_install")) {
                        // A null retain set makes deleteExcept remove the whole so_uf tree, the
                        // root directory included. The loop still goes on with the next config,
                        // which is already in memory.
                        clearSoDir(ctx, null);
                    }

                } else {
                    // With checkMainVersion set, a mainVersion of 0 or one differing from
                    // full_fix_apk_version_code rejects every slot at once, without trying the
                    // next config.
                    if (checkMainVersion && (mainVersion == 0 || soFullVersionCode != mainVersion)) {
                        LogUtil.e("SoFixBaseUtils",
                                "noFullConfigInfo -> failed to match version in unity project");
                        return null;
                    }

                    String currentCtrl = config.getString("current_ctrl");

                    File root = getSoFixRootDir(ctx);

                    // The copy source is the slot's file on disk, while the version compared
                    // inside copySoConfigInfo comes from the in-memory config read from that same
                    // file.
                    File srcSoConfigFile = FileHelper.resolveFile(root.getAbsolutePath(), currentCtrl, "unifixSoConfig.info");
                    boolean copySoConfig = copySoConfigInfo(ctx, config, srcSoConfigFile);
                    if (copySoConfig) {
                        // Returns <root>/<current_ctrl>/lib. This happens even when
                        // copySoConfigInfo skipped the copy because the root config was already as
                        // new or newer.
                        return FileHelper.resolvePath(root.getAbsolutePath(), currentCtrl, "lib");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("SoFixBaseUtils", "noFullConfigInfo iter JSONException: " + e.getMessage());
            }

        }

        // Reached when no config is usable or every copy failed.
        return null;
    }

    public static String getOtherCtrl(String currentCtrl) {
        LogUtil.i("SoFixBaseUtils", "getReadyCtrl");
        // Any value other than "castor", including an unknown name, maps to "castor". A null
        // argument throws NullPointerException.
        if (currentCtrl.equals("castor")) {
            return "pollux";
        }

        return "castor";
    }


    /**
     * do clear so file dir
     */
    public static void clearSoDir(Context ctx, HashSet<String> retainPaths) {
        // Retained names are matched only against direct children of the root. With a non-null set
        // the root itself is kept, and with null the root is deleted too.
        File soDir = getSoFixRootDir(ctx);
        deleteExcept(soDir, retainPaths);
    }


    private static boolean hasSoLibFiles(Context ctx, JSONObject config) {
        try {
            File soRoot = getSoFixRootDir(ctx);

            String currentCtrl = config.getString("current_ctrl");
            String currentAbi = config.getString("current_abi");

            // Checks <root>/<current_ctrl>/lib/<current_abi>. A slot counts as having libraries
            // only if that path exists and lists at least one entry.
            String path = FileHelper.resolvePath(soRoot.getAbsolutePath(),
                    currentCtrl, "lib", currentAbi);

            File soLibDir = new File(path);

            if (soLibDir.exists()) {
                String[] children = soLibDir.list();
                // list returns null for a plain file, so an existing non-directory also yields
                // false.
                return children != null && children.length > 0;
            }
            return false;
        } catch (JSONException e) {
            // A missing current_ctrl or current_abi key counts as having no libraries.
            e.printStackTrace();
        }

        return false;
    }

    private static synchronized boolean copySoConfigInfo(Context ctx, JSONObject jsObj, File srcSoConfigFile) {
        LogUtil.i("SoFixBaseUtils", "copySoConfigInfo");

        try {
            File destSoConfigFile = getSoConfigFile(ctx);
            int newSoVersion = jsObj.getInt("so_version_code");

            // The root config is overwritten only when it is missing or holds a lower
            // so_version_code. For example, root 5 and new 7 copies and records copied 7, replaced
            // 5, while root 7 and new 7 returns true without copying and leaves the static fields
            // untouched.
            if (destSoConfigFile.exists()) {
                JSONObject oldSo = FileHelper.readJson(destSoConfigFile);
                int oldSoVersion = oldSo.getInt("so_version_code");

                LogUtil.i("SoFixBaseUtils", "copySoConfigInfo exists, mainSoVersion: "
                        + oldSoVersion + " newSoVersion: " + newSoVersion);

                if (oldSoVersion < newSoVersion) {

                    boolean copyResult = FileHelper.copyFile(srcSoConfigFile, destSoConfigFile);
                    if (copyResult) {
                        soConfigCopied = true;
                        copiedSoVersionCode = newSoVersion;
                        replacedSoVersionCode = oldSoVersion;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                LogUtil.i("SoFixBaseUtils", "copySoConfigInfo not exists");
                boolean copyResult = FileHelper.copyFile(srcSoConfigFile, destSoConfigFile);
                if (copyResult) {
                    soConfigCopied = true;
                    copiedSoVersionCode = newSoVersion;
                    replacedSoVersionCode = jsObj.getInt("full_fix_apk_version_code");
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "copySoConfigInfo Exception: " + e.getMessage());

        }

        return false;
    }

    public static boolean deleteRecursively(File file) {
        // A null exclusion set means every child and then the file itself are deleted.
        return deleteExcept(file, null);
    }

    public static synchronized boolean updateSoConfigInfo(File file, String key, Object value) {
        LogUtil.i("SoFixBaseUtils", "updateUniFixSoConfigInfo file exists: " + file.exists());
        JSONObject jsonObject;

        // A missing file starts from an empty object. An existing file that cannot be read yields
        // false, so its contents are never replaced with only this one key.
        if (!file.exists()) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = FileHelper.readJson(file);
        }

        if (jsonObject == null) {
            LogUtil.e("SoFixBaseUtils", "updateUniFixSoConfigInfo jsonObject null");
            return false;
        }

        try {
            // Read-modify-write: other keys in the file are kept, and only this key is set before
            // the whole object is written back.
            jsonObject.put(key, value);
            return FileHelper.writeJson(file, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.i("SoFixBaseUtils", "updateUniFixSoConfigInfo JSONException: " + e.getMessage());
        }
        return false;
    }

    public static synchronized boolean updateSoConfigInfoMap(File file, HashMap<String, Object> map) {
        LogUtil.i("SoFixBaseUtils", "updateUniFixSoConfigInfoBaseMap");

        boolean success = true;
        // Unlike updateSoConfigInfo, a missing file is first created empty on disk. The update
        // then goes on only if readJson returns an object for that empty file.
        if (!file.exists()) {
            try {
                success = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("SoFixBaseUtils", "updateUniFixSoConfigInfoBaseMap IOException: " + e.getMessage());
                success = false;
            }
        }

        if (!success) {
            return false;
        }
        JSONObject obj = FileHelper.readJson(file);
        if (obj == null) {
            return false;
        }

        try {
            Set<String> keySet = map.keySet();
            // All entries are put before the single write. A JSONException from any put therefore
            // leaves the file as it was.
            for (String key : keySet) {
                Object value = map.get(key);
                obj.put(key, value);
            }
            return FileHelper.writeJson(file, obj);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "updateUniFixSoConfigInfoBaseMap JSONException: " + e.getMessage());
        }
        return false;
    }

    /**
     * Delete a file or directory and its contents recursively.
     *
     * @param file          The file or directory to delete.
     * @param exclusionPath exclude specified path
     * @return True if the file or directory and all its contents have been deleted successfully. False if a failure
     * occured and the operation was aborted.
     */
    private static boolean deleteExcept(File file, HashSet<String> exclusionPath) {
        // A missing path counts as success, so deleting an already-absent slot still returns true.
        if (!file.exists()) {
            // didn't exist in the first place. treat this as acceptable
            return true;
        }


        // delete this file if it's not specified path
        if (file.isDirectory()) {
            // Example: the root holds castor, pollux and unifixSoConfig.info, and the exclusions
            // are {"castor"}. Then pollux and the config file are deleted, while castor and the
            // root stay.
            String[] children = file.list();
            if (children != null) {
                for (final String child : children) {
                    // jump specified path
                    if (exclusionPath != null && exclusionPath.contains(child)) {
                        continue;
                    }

                    // Children are deleted with a null exclusion set, so excluded names protect
                    // only the top level. The first failed child aborts the walk and leaves the
                    // remaining children in place.
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
        }

        //if this path is a specified path, we don't need to delete it
        if (exclusionPath == null) {
            // Only without exclusions is the directory itself removed. With exclusions it is kept
            // and true is returned.
            return file.delete();
        } else {
            return true;
        }

    }

    /*
     * 0 不需要
     * 1 so 热更
     * 2 整包热更
     * 3 整包热更后在 so 热更
     * */
    public static synchronized int getHotfixMode(Context ctx, boolean checkMainVersion, int mainVersion) {
        LogUtil.i("SoFixBaseUtils", "hasFullConfigInfo");
        // The mode depends on both slot configs and the root-level unifixApkConfig.info in the
        // unifix directory. Without valid JSON there, the result is always 0.
        List<JSONObject> list = getConfigs(ctx);
        String apkFixConfigFilePath = FileHelper.resolvePath(ShareUniFixUtils.getUniFixDir(ctx), "unifixApkConfig.info");
        String content = ShareUniFixUtils.readFileContent(apkFixConfigFilePath);
        if (!ShareUniFixUtils.isJson(content)) {
            LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo isJsonString false");
            return 0;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);

            // The first config with so_fix_flag 1 decides the result in most branches. The loop
            // continues only past null or unflagged configs, a failed copy in mode 1, or unmet
            // conditions in the equal-base case.
            for (JSONObject config : list) {
                if (config ==null ||
                        config.getInt("so_fix_flag") != 1) {
                    continue;
                }

                int fullFixApkVersion = config.getInt("full_fix_apk_version_code");
                int appVersionCode = ShareUniFixUtils.getVersionCode(ctx);

                LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo fullFixApkVersion: " + fullFixApkVersion);
                LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo appVersionCode: " + appVersionCode);

                // A missing new_apk_version_code or old_apk_version_code in the APK config throws
                // JSONException, and the catch below returns 0.
                int apkVersionCode = jsonObject.getInt("new_apk_version_code");
                int apkBaseVersionCode = jsonObject.getInt("old_apk_version_code");

                LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo apkVersionCode: " + apkVersionCode);
                LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo apkBaseVersionCode: " + apkBaseVersionCode);

                int soVersionCode = config.getInt("so_version_code");
                int soBaseVersionCode = config.getInt("base_apk_version_code");

                LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo soVersionCode: " + soVersionCode);
                LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo soBaseVersionCode: " + soBaseVersionCode);

                //当前安装的版本, 之前的整包或者so版本已经为最新了，走正常流程
                if (Math.max(apkBaseVersionCode, soBaseVersionCode) < appVersionCode) {
                    // Reached when the installed version is newer than both bases. For example,
                    // app 101 with APK base 100 and so base 99 gives 0.
                    LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo 当前安装的版本是最新的");
                    return 0;
                }

                //当前 App 版本基于的是 so 版本, 判断有没有 so 新版本可以更新
                if ((soBaseVersionCode > apkBaseVersionCode) && (soBaseVersionCode == appVersionCode)) {
                    // Mode 1 checks mainVersion against the app version code, while mode 3 checks
                    // it against fullFixApkVersion.
                    if (checkMainVersion && (mainVersion == 0 || appVersionCode != mainVersion)) {
                        LogUtil.e("SoFixBaseUtils",
                                "hasFullConfigInfo -> 0: failed to match version in unity project");
                        return 0;
                    }

                    LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo so基础版本高于整包的，且与当前base相等，走so热更");
                    String currentCtrl = config.getString("current_ctrl");

                    File root = getSoFixRootDir(ctx);

                    File srcSoConfigFile = FileHelper.resolveFile(root.getAbsolutePath(), currentCtrl, "unifixSoConfig.info");

                    // Example: app 100, so base 100, APK base 90 gives 1. This copy goes straight
                    // to the root file, so unlike copySoConfigInfo it compares no versions and
                    // leaves the static fields unchanged.
                    File tarSoConfigFile = new File(root, "unifixSoConfig.info");

                    boolean copySuccess = FileHelper.copyFile(srcSoConfigFile, tarSoConfigFile);

                    if (copySuccess) {
                        return 1;
                    }

                } else if (apkBaseVersionCode > soBaseVersionCode && apkBaseVersionCode == appVersionCode) {
                    // Example: app 100, APK base 100, so base 90 gives 2, with no file copied.
                    LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo 整包基础版本高于so的，且与当前base相等，走整包热更");
                    return 2;

                } else if (apkBaseVersionCode == soBaseVersionCode && apkBaseVersionCode == appVersionCode) {
                    LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo 版本均相同，需要判断");

                    // Example: app 100, both bases 100, APK new version 101, so_version_code 102
                    // and full_fix_apk_version_code 101. With mainVersion 101 and a successful
                    // copySoConfigInfo, this gives 3.
                    if (apkVersionCode < soVersionCode) {
                        LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo so更新的版本较大，可能走so热更，但需要判断so基于的整包版本是否与当前一致");
                        //so 基于的整包版本与整包热更后的版本一致才能走 so 热更
                        if (fullFixApkVersion == apkVersionCode) {
                            LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo so热更在整包热更的基础上升级的，先走整包热更，再走so热更");
                            if (checkMainVersion && (mainVersion == 0 || fullFixApkVersion != mainVersion)) {
                                LogUtil.e("SoFixBaseUtils",
                                        "hasFullConfigInfo -> 1: failed to match version in unity project");
                                return 0;
                            }

                            String currentCtrl = config.getString("current_ctrl");

                            File root = getSoFixRootDir(ctx);

                            File srcSoConfigFile = FileHelper.resolveFile(root.getAbsolutePath(),
                                    currentCtrl, "unifixSoConfig.info");

                            boolean copySoConfig = copySoConfigInfo(ctx, config, srcSoConfigFile);
                            if (copySoConfig) {
                                return 3;
                            }

                        }
                    }
                } else {
                    //其他情况都不做热更新
                    LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo almost return 0");
                    // This also covers a base that is higher than the installed version but not
                    // equal to it, for example so base 100 with app 95.
                    return 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "hasFullConfigInfo JSONException: " + e.getMessage());
        }

        LogUtil.i("SoFixBaseUtils", "hasApkConfigInfo finally return 0");
        return 0;
    }


    /**
     * 按 key 读取 unifixSoConfig.info 中的值
     */
    public static synchronized Object getSoConfigValue(Context ctx, String key) {
        LogUtil.i("SoFixBaseUtils", "getSoConfigInfoByKey");
        // Reads the root config, not a slot config.
        JSONObject obj = getSoConfigContent(ctx);

        if (obj == null) {
            // A missing file, an unreadable file and an absent key all give null, so callers
            // cannot tell these apart.
            return null;
        }

        try {
            if (obj.has(key)) {
                return obj.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "getSoConfigInfoByKey JSONException: " + e.getMessage());
        }
        return null;
    }

    public static synchronized boolean putSoConfigValue(Context ctx, String key, Object newValue) {
        // Writes the root config and creates it when it is missing.
        return updateSoConfigInfo(getSoConfigFile(ctx), key, newValue);
    }

    public static Object getOtherConfigValue(Context ctx, String key) {
        File file = getOtherConfigFile(ctx);

        JSONObject obj = FileHelper.readJson(file);

        // Null when the file is missing or unreadable, or when the key is absent.
        if (obj == null) {
            return null;
        }

        try {
            if (obj.has(key)) {
                return obj.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized boolean putOtherConfigValue(Context ctx, String key, Object newValue) {
        File file = getOtherConfigFile(ctx);

        JSONObject obj = FileHelper.readJson(file);

        // An unreadable or missing file is replaced by a new object that holds only this key.
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put(key, newValue);
            return FileHelper.writeJson(file, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static synchronized JSONObject readSoConfig(Context ctx, String ctrl) {
        File root = getSoFixRootDir(ctx);

        // Path is <root>/<ctrl>/unifixSoConfig.info. The result is null when the file is missing
        // or readJson returns null.
        File file = FileHelper.resolveFile(root.getAbsolutePath(), ctrl, "unifixSoConfig.info");

        if (!file.exists()) {
            return null;
        }

        JSONObject soConfig = FileHelper.readJson(file);

        if (soConfig == null) {
            return null;
        }

        return soConfig;
    }

    //so 文件存在且 so 版本较高的配置排在前面
    public static synchronized List<JSONObject> getConfigs(Context ctx) {
        LogUtil.i("SoFixBaseUtils", "getConfigs");
        JSONObject castorSoConfig = readSoConfig(ctx, "castor");
        JSONObject polluxSoConfig = readSoConfig(ctx, "pollux");

        // A slot's version stays 0 when its config is missing, its lib/<abi> directory is empty or
        // absent, or so_version_code is missing.
        int castorSoVersion = 0;
        int polluxSoVersion = 0;

        try {
            if (castorSoConfig != null &&
                    hasSoLibFiles(ctx, castorSoConfig)) {
                castorSoVersion = castorSoConfig.getInt("so_version_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "noFullConfigInfo castorSoVersion JSONException: " + e.getMessage());
        }

        try {
            if (polluxSoConfig != null &&
                    hasSoLibFiles(ctx, polluxSoConfig)) {
                polluxSoVersion = polluxSoConfig.getInt("so_version_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "noFullConfigInfo polluxSoVersion JSONException: " + e.getMessage());
        }

        // The list always has two entries. Castor comes first unless pollux's version is strictly
        // greater, so ties keep castor first. For example, castor 3 with libraries and pollux 5
        // without libraries counts pollux as 0 and keeps castor first. A null castor config with
        // pollux 4 gives [pollux, null].
        List<JSONObject> configs = new ArrayList<>();
        configs.add(castorSoConfig);

        if (polluxSoVersion > castorSoVersion) {
            configs.add(0, polluxSoConfig);
        } else {
            configs.add(polluxSoConfig);
        }

        return configs;
    }

    /**
     * 获取正在使用的so库文件夹
     */
    public static synchronized String getSoFixSoDir(Context ctx) {
        LogUtil.i("SoFixBaseUtils", "getSoFixSoDir");
        try {
            JSONObject configInfoContent = getSoConfigContent(ctx);
            if (configInfoContent == null) {
                LogUtil.w("SoFixBaseUtils", "getSoFixSoDir configInfoContent: " + configInfoContent);
                return null;
            }

            // Builds <root>/<current_ctrl>/lib from the root config without checking that the
            // directory exists. A missing key gives null through the catch.
            String currentCtrl = configInfoContent.getString("current_ctrl");
            return FileHelper.resolvePath(getSoFixRootDir(ctx).getAbsolutePath(), currentCtrl,
                    "lib");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("SoFixBaseUtils", "getSoFixSoDir JSONException e:" + e.getMessage());
        }
        return null;
    }

    public static synchronized File getSoFixRootDir(Context ctx) {
        // Context.getDir creates the app-private directory when it is missing, so callers always
        // get a directory path.
        return ctx.getDir("so_uf", Context.MODE_PRIVATE);
    }

    public static synchronized File getSoConfigFile(Context ctx) {
        return new File(getSoFixRootDir(ctx), "unifixSoConfig.info");
    }

    public static synchronized JSONObject getSoConfigContent(Context ctx) {
        LogUtil.i("SoFixBaseUtils", "getUniFixSoConfigInfoContent");
        File file = getSoConfigFile(ctx);
        if (!file.exists()) {
            LogUtil.w("SoFixBaseUtils", "file do not exist");
            return null;
        }
        return FileHelper.readJson(file);
    }

    public static void cleanOldCtrlDirs(Context ctx) {
        // Without a readable root config or current_ctrl value, nothing is cleaned.
        String currentCtrlStr = FileHelper.getJsonString(getSoConfigContent(ctx),
                "current_ctrl");

        if (currentCtrlStr != null) {

            File root = getSoFixRootDir(ctx);

            File[] ctrlList = root.listFiles();
            if (ctrlList != null) {
                for (File ctrlFile : ctrlList) {
                    // Plain files at the root, such as the root config and the other-config file,
                    // are skipped by the isDirectory check, so only slot directories are
                    // considered.
                    if (ctrlFile.isDirectory() && !ctrlFile.getName().equals(currentCtrlStr)) {
                        LogUtil.i("SoFixBaseUtils", "not need ctrl(maybe)");
                        File configFile = new File(ctrlFile, "unifixSoConfig.info");

                        JSONObject jsonObject = FileHelper.readJson(configFile);

                        boolean deleteFlag = false;

                        // An inactive slot survives only when its config reads as true for either
                        // flag. A slot with no readable config is deleted.
                        if (jsonObject != null &&
                                (jsonObject.optBoolean("so_fix_after_overlay_install") ||
                                        jsonObject.optBoolean("so_fix_unity_not_running_yet"))) {
                            deleteFlag = true;
                        }

                        LogUtil.i("SoFixBaseUtils", "not need ctrl deleteFlag " + deleteFlag +
                                " ctrl: " + ctrlFile.getName());
                        // 经过此步后， ctrlDir 就不需要了
                        if (!deleteFlag) {
                            deleteRecursively(ctrlFile);
                        }

                    } else if (soConfigCopied &&
                            ctrlFile.isDirectory() && ctrlFile.getName().equals(currentCtrlStr)) {
                        LogUtil.i("SoFixBaseUtils", "ctrl after overlay install ");

                        File configFile = new File(ctrlFile, "unifixSoConfig.info");

                        JSONObject jsonObject = FileHelper.readJson(configFile);

                        if (jsonObject != null) {
                            try {
                                jsonObject.put("so_fix_after_overlay_install", false);
                                FileHelper.writeText(configFile, jsonObject.toString());
                            } catch (JSONException e) {
                                LogUtil.i("SoFixBaseUtils", "ctrl after overlay install exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

}

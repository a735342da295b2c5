/*
 * Detects whether the app is a Unity build and decides which native-library directory to run
 * il2cpp from. resolveRunningIl2cppDir compares a version marker in the patched so directory with
 * the one in the external "il2cpp" directory. On a mismatch it either swaps in a matching prepared
 * "il2cpp*" sibling or starts a background thread that extracts one through prepareIl2cppDir and
 * unzipUnitySpFiles, so the swap can happen on a later call. isUnityProject and
 * getUnityRunningVersion read a small JSON file in a private app directory and keep the result in
 * static fields.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnityTools {
    /**
     * dataPath and hiddenDataPath are the prefixes that toHiddenDataPath swaps, "/data" and
     * "/data/." on Android.
     */
    public static final String dataPath = File.separator + "data";
    public static final String hiddenDataPath = File.separator + "data" + File.separator + ".";
    /**
     * Null until getUnityRunningVersion first runs; after that the value is returned without
     * reading the file again.
     */
    public static Integer unityRunningVersion;
    /**
     * Null means the project type is not yet known; once set it is never reset.
     */
    private static Boolean isUnityProjectCache = null;
    /**
     * Lets only one thread at a time run the extraction in unzipUnitySpFiles.
     */
    private static final Object syncLock = new Object();

    /**
     * Both isUnityProject and getUnityRunningVersion read this file, and isUnityProject also
     * writes it.
     */
    public static File getUnityInfoFile(Context context) {
        File dir = context.getDir("uf_unity_info", Context.MODE_PRIVATE);
        return new File(dir, "unity.info");
    }

    /**
     * Returns soDirPath only when the extracted il2cpp dir matches the spec-files version of the
     * first entry under soDirPath; on any mismatch, missing marker or exception it falls back to
     * runningPath.
     */
    public static String resolveRunningIl2cppDir(Context context, String runningPath, String soDirPath) {
        LogUtil.d("UniFix/UnityTools", "checkIl2cpp -> soDirPath: " + soDirPath);
        try {
            File externalFilesDir = context.getExternalFilesDir("");
            File il2cppDir = new File(externalFilesDir, "il2cpp");
            boolean exists = il2cppDir.exists();
            File unityVerFile = new File(il2cppDir, "unity.ver");
            // A running il2cpp directory without unity.ver is treated as unusable, so the
            // unpatched path is kept.
            if (!exists || !unityVerFile.exists()) {
                LogUtil.e("UniFix/UnityTools", "checkIl2cpp -> something wrong in il2cpp");
                return runningPath;
            }
            File soDir = new File(soDirPath);
            File[] versionDirs = soDir.listFiles();
            // listFiles returns null when soDirPath is not a readable directory; that case falls
            // through to the final return of runningPath.
            if (versionDirs != null && versionDirs.length != 0) {
                // Only the first listed entry is checked; listFiles order is not defined, so
                // soDirPath is expected to hold a single version dir.
                File versionDir = versionDirs[0];
                File newSpFilesVerFile = new File(versionDir, "so_unity_sp_files_ver");
                String newSpFilesVer = FileHelper.readText(newSpFilesVerFile);
                if (newSpFilesVer == null) {
                    LogUtil.e("UniFix/UnityTools", "checkIl2cpp -> newUnitySpFilesVerVer is null");
                    return runningPath;
                } else if (newSpFilesVer.equals(FileHelper.readText(new File(il2cppDir, "so_unity_sp_files_ver")))) {
                    LogUtil.d("UniFix/UnityTools", "checkIl2cpp -> runningDir is working");
                    return soDirPath;
                } else {
                    // Holds prepared directories whose marker differs. They are deleted only after
                    // a successful swap.
                    LinkedList<File> staleDirs = new LinkedList<>();
                    File[] siblingDirs = externalFilesDir.listFiles();
                    if (siblingDirs != null && siblingDirs.length != 0) {
                        File readyDir = null;
                        for (File candidate : siblingDirs) {
                            // Only the prefixed siblings such as "il2cpp_<ver>" (the name
                            // prepareIl2cppDir uses) are candidates. A directory without a marker
                            // is neither ready nor stale, because prepareIl2cppDir writes the
                            // marker only after extraction succeeds.
                            if (!"il2cpp_default".equals(candidate.getName()) && !"il2cpp".equals(candidate.getName()) && candidate.getName().startsWith("il2cpp") && candidate.isDirectory()) {
                                File candidateVerFile = new File(candidate, "so_unity_sp_files_ver");
                                if (candidateVerFile.exists()) {
                                    if (newSpFilesVer.equals(FileHelper.readText(candidateVerFile))) {
                                        // If more than one candidate matches, the last one listed
                                        // wins.
                                        readyDir = candidate;
                                    } else {
                                        staleDirs.add(candidate);
                                    }
                                }
                            }
                        }
                        if (readyDir == null) {
                            // Extraction runs in the background, and this call still returns
                            // runningPath. The patch can only take effect on a later call, once
                            // the new directory has its marker.
                            new Thread(() -> prepareIl2cppDir(externalFilesDir, newSpFilesVer, versionDir)).start();
                            LogUtil.e("UniFix/UnityTools", "checkIl2cpp -> failed to find ready dir, re-unzip");
                            return runningPath;
                        }
                        File defaultDir = new File(externalFilesDir, "il2cpp_default");
                        final File runningDir = new File(externalFilesDir, "il2cpp");
                        // Move the current il2cpp dir aside and put the prepared one in its place
                        boolean swapped = FileHelper.deleteRecursive(defaultDir) && runningDir.renameTo(defaultDir) && readyDir.renameTo(runningDir);
                        if (swapped) {
                            File oldUnityVer = new File(defaultDir, "unity.ver");
                            File newUnityVer = new File(runningDir, "unity.ver");
                            // Prepared directories hold only the unzipped files and the marker.
                            // unity.ver is copied over because the check at the top of this method
                            // requires it in the running directory.
                            swapped = oldUnityVer.exists() && FileHelper.copyFile(oldUnityVer, newUnityVer);
                        }
                        if (swapped) {
                            // The old running directory, now at il2cpp_default, is deleted in the
                            // background along with the stale ones.
                            staleDirs.add(new File(externalFilesDir, "il2cpp_default"));
                            new Thread(() -> deleteDirs(staleDirs)).start();
                            File parentFile = soDir.getParentFile();
                            // unifixSoConfig.info sits next to soDirPath's parent rather than
                            // inside the version directory.
                            SoFixBaseUtils.updateSoConfigInfo(new File(parentFile, "unifixSoConfig.info"), "so_fix_unity_not_running_yet", Boolean.FALSE);
                            LogUtil.d("UniFix/UnityTools", "checkIl2cpp -> transform succeeded");
                            return soDirPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("UniFix/UnityTools", "checkIl2cpp -> e: " + e.getMessage());
        }
        // Reached after an exception, an empty soDirPath, an empty external files listing or a
        // failed swap.
        return runningPath;
    }

    /**
     * Replaces the leading "/data" with "/data/.". For example, "/data/app/x" becomes
     * "/data/./app/x". The first five characters are dropped whether or not they are "/data", so
     * callers must pass a path under /data.
     */
    public static String toHiddenDataPath(String path) {
        if (path.startsWith(hiddenDataPath)) {
            return path;
        }
        return hiddenDataPath + path.substring(dataPath.length());
    }

    /**
     * If soDirPath is null or lacks "app_so_uf" and the running il2cpp directory has a spec-files
     * marker, unity.ver is deleted. The next resolveRunningIl2cppDir call then returns runningPath
     * at its first check.
     */
    public static void clearStaleUnityVer(Context context, String soDirPath) {
        if (soDirPath != null && soDirPath.contains("app_so_uf")) {
            return;
        }
        File externalFilesDir = context.getExternalFilesDir("");
        File il2cppDir = new File(externalFilesDir, "il2cpp");
        if (new File(il2cppDir, "so_unity_sp_files_ver").exists()) {
            File unityVerFile = new File(il2cppDir, "unity.ver");
            if (unityVerFile.exists()) {
                unityVerFile.delete();
            }
        }
    }

    /**
     * The target is named "il2cpp_" plus the version. The marker is written last, so a failed or
     * partial extraction is skipped by resolveRunningIl2cppDir. Nothing is extracted unless
     * deleteRecursive reports success.
     */
    private static void prepareIl2cppDir(File externalFilesDir, String spFilesVer, File spFilesDir) {
        File targetDir = new File(externalFilesDir, "il2cpp_" + spFilesVer);
        if (FileHelper.deleteRecursive(targetDir) && unzipUnitySpFiles(spFilesDir, targetDir)) {
            FileHelper.writeText(new File(targetDir, "so_unity_sp_files_ver"), spFilesVer);
        }
    }

    private static void deleteDirs(List<File> list) {
        for (File file : list) {
            FileHelper.deleteRecursive(file);
        }
    }

    /**
     * Extracts unity_sp_files.zip from spFilesDir into targetDir and returns true only when every
     * entry was written.
     */
    public static boolean unzipUnitySpFiles(File spFilesDir, File targetDir) {
        boolean succeeded = false;
        synchronized (syncLock) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(new File(spFilesDir, "unity_sp_files.zip"));
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (true) {
                    if (!entries.hasMoreElements()) {
                        succeeded = true;
                        break;
                    }
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Directory entries are skipped because each file's parent directories are
                    // created from its own path.
                    if (name.endsWith(File.separator)) {
                        continue;
                    }
                    int lastIndexOf = name.lastIndexOf(File.separator);
                    // An entry at the archive root aborts with failure. For example, "a.so" fails,
                    // while "lib/a.so" goes to targetDir/lib/a.so.
                    if (lastIndexOf < 0) {
                        break;
                    }
                    File entryDir = new File(targetDir, name.substring(0, lastIndexOf));
                    if (!entryDir.exists() && !entryDir.mkdirs()) {
                        break;
                    }
                    if (!FileHelper.writeStream(new File(entryDir, name.substring(lastIndexOf + 1)), zipFile.getInputStream(entry))) {
                        break;
                    }
                }
            } catch (IOException e) {
                LogUtil.e("UniFix/UnityTools", "unzipUnitySpFiles -> e: " + e.getMessage());
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return succeeded;
    }

    /**
     * A missing file or an absent key gives 0. That 0 is cached too, so the file is not read again
     * in this process.
     */
    public static int getUnityRunningVersion(Context context) {
        Integer cached = unityRunningVersion;
        if (cached != null) {
            return cached.intValue();
        }
        JSONObject unityInfo = FileHelper.readJson(getUnityInfoFile(context));
        unityRunningVersion = Integer.valueOf(unityInfo != null ? unityInfo.optInt("unifix_unity_project_running_version") : 0);
        return unityRunningVersion.intValue();
    }

    /**
     * Tries the cached value first, then the JSON file, then a scan of the APK whose result is
     * written back to the file. Returns null when context is null, or when the file and the APK
     * both cannot be read.
     */
    public static Boolean isUnityProject(Context context) {
        if (isUnityProjectCache == null) {
            if (context == null) {
                LogUtil.e("UniFix/UnityTools", "isUnityProject -> context is null");
                return null;
            }
            File unityInfoFile = getUnityInfoFile(context);
            JSONObject unityInfo = FileHelper.readJson(unityInfoFile);
            if (unityInfo != null) {
                try {
                    // getBoolean throws when the key is missing or not a boolean, which leaves the
                    // cache null so the APK scan runs.
                    isUnityProjectCache = Boolean.valueOf(unityInfo.getBoolean("is_unity_project"));
                } catch (JSONException e) {
                    LogUtil.e("UniFix/UnityTools", "isUnityProject -> e0: " + e.getMessage());
                }
            }
            if (isUnityProjectCache == null) {
                long currentTimeMillis = System.currentTimeMillis();
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(context.getPackageResourcePath());
                    // The project counts as Unity if libunity.so is found under any of the five
                    // ABI directories checked. Saving the result lets later processes skip this
                    // scan.
                    isUnityProjectCache = Boolean.valueOf(zipFile.getEntry("lib" + File.separator + "arm64-v8a" + File.separator + "libunity.so") != null);
                    isUnityProjectCache = Boolean.valueOf(zipFile.getEntry("lib" + File.separator + "armeabi-v7a" + File.separator + "libunity.so") != null || isUnityProjectCache.booleanValue());
                    isUnityProjectCache = Boolean.valueOf(zipFile.getEntry("lib" + File.separator + "x86_64" + File.separator + "libunity.so") != null || isUnityProjectCache.booleanValue());
                    isUnityProjectCache = Boolean.valueOf(zipFile.getEntry("lib" + File.separator + "x86" + File.separator + "libunity.so") != null || isUnityProjectCache.booleanValue());
                    isUnityProjectCache = Boolean.valueOf(zipFile.getEntry("lib" + File.separator + "armeabi" + File.separator + "libunity.so") != null || isUnityProjectCache.booleanValue());
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("is_unity_project", isUnityProjectCache);
                    FileHelper.writeJson(unityInfoFile, jSONObject);
                } catch (Exception e) {
                    // If the APK cannot be opened, the cache stays null and null is returned, so
                    // the next call scans again.
                    LogUtil.e("UniFix/UnityTools", "isUnityProject -> e1: " + e.getMessage());
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            LogUtil.e("UniFix/UnityTools", "isUnityProject -> e2: " + e.getMessage());
                        }
                    }
                }
                LogUtil.d("UniFix/UnityTools", "isUnityProject -> time consumption: " + (System.currentTimeMillis() - currentTimeMillis));
            }
        }
        return isUnityProjectCache;
    }
}

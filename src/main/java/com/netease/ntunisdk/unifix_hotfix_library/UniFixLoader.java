/*
 * Loads a downloaded full-APK hotfix, or a native-library-only fix, while the app starts. tryLoad
 * reads JSON config files from the unifix directory and runs a chain of gates, each of which can
 * leave the labelled block early. When every gate passes, it loads dex, then resources, then the
 * manifest through MfFix, then native libraries through soFix. toSo is the native-only route,
 * which first loads dex from the installed APK. The instance fields carry the Unity flag, the
 * Unity version and the loaded library path between these steps. SoFixBaseUtils static fields
 * carry the SO version state that soFix reads and setSoCrashStatus resets.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.atr.AppTimeRecorder;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.MfFix;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.PackageManagerHandler;
import com.netease.ntunisdk.unifix_hotfix_library.util.ReflectUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the per-run state. unityProject must be set by tryLoad before soFix runs,
 * because soFix unboxes it.
 */
public class UniFixLoader {

    /**
     * Set only by soFix after SoFixer.load succeeds. tryLoad passes it to
     * UnityTools.clearStaleUnityVer at the end, and it is still null when no library load
     * succeeded in this instance.
     */
    private String soDirPath;
    /**
     * Read from UnityTools only when unityProject is non-null. It is passed to getUsableSoLibDir
     * and getHotfixMode.
     */
    private int unityVersion;

    /**
     * 是否为Unity项目
     */
    private Boolean unityProject;

    /**
     *
     * @param application Application
     */
    private static void initHotfix(Application application) {
        // Runs on the background thread that soFix starts as its last step, so old control
        // directories are deleted only after loading has been attempted.
        SoFixBaseUtils.cleanOldCtrlDirs(application);
    }

    /**
     *
     * 校验传入的值是否一致
     * @param value 传入的值
     * @return true 代表全部一样，false 代表不全部一样
     */
    private static boolean allEqual(String ... value) {

        // Compares values in fixed pairs (0,1), (2,3) … (12,13), seven pairs in all, so a caller
        // must pass at least 14 values and anything past index 13 is ignored. The left value of
        // each pair is dereferenced, so it must be non-null. It stops at the first pair that
        // differs: with "5","5" then "5","-1" it returns false on the second pair.
        for (int i = 0; i < 14; i += 2) {
            String leftValue = value[i];
            String rightValue = value[i+1];

            if (!leftValue.equals(rightValue)) {
                return false;
            }

        }

        return true;
    }

    /**
     *
     * 清除uf目录
     * @param application 上下文
     */
    private static void clearUfDir(Application application) {
        // Context.getDir resolves the private "uf" directory (on disk it carries the "app_"
        // prefix) and creates it if it is absent. deleteDir then removes it. tryLoad calls this on
        // its own thread when the config marks a rollback.
        File directory = application.getDir("uf", Context.MODE_PRIVATE);

        FileHelper.deleteDir(directory);
    }

    /**
     *
     * 检测资源文件是否可以加载
     * @param application 应用上下文
     * @param directoryResources 资源文件所在目录
     * @return true 代表可以加载，false 代表不可以加载
     */
    public boolean checkRes(Application application, String directoryResources) {

        // In tryLoad the argument is the path of the new APK file inside its md5 directory, not a
        // directory. This step checks only that the path exists.
        File file = new File(directoryResources);

        if (!file.exists()) {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: directoryResources is not exist");
            return false;
        }

        // The second gate depends only on the application, so it can fail even when the file
        // exists.
        if (!ResFixer.canLoad(application)) {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: not can load resources");
            return false;
        }

        return true;
    }

    /**
     *
     * 检测so库是否可以加载
     * @param directorySo so库目录
     * @return true 代表可以加载，false 不可以加载
     */
    public boolean checkSo(String directorySo) {
        // Every ABI the device reports is handed to SoFixer.canLoad, so the decision on which ABI
        // subdirectory matters belongs to SoFixer.
        String[] abis = Build.SUPPORTED_ABIS;
        File file = new File(directorySo);

        if (!file.exists()) {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: directorySo is not exist");
            return false;
        }

        if (!SoFixer.canLoad(directorySo, abis)) {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: not can load native library");
            return false;
        }

        return true;
    }

    /**
     * Dex热更
     * @param application  应用上下文
     * @param newSourceApkPath 新APK地址
     * @param oldDexDir 旧dex路径
     * @param newDexDir 新dex路径
     * @return true 代表Dex热更成功，false 代表失败
     */
    public boolean dexFix(Application application, String newSourceApkPath, String oldDexDir, String newDexDir) {

        // In tryLoad, oldDexDir is the unifix root and newDexDir is the new APK's md5 directory.
        // In toSo, both are the parent of the SO directory and the source is the installed APK.
        if (!DexFixer.load(application, newSourceApkPath, oldDexDir, newDexDir)) {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: load dex error");
            return false;
        }

        LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: load dex succeed");

        return true;
    }

    /**
     *
     * 资源热更
     * @param application 应用上下文
     * @param newSourceApkPath 新APK地址
     * @param directoryResources 旧资源目录
     * @return true 代表资源热更成功，false 代表失败
     */
    public boolean resFix(Application application, String newSourceApkPath, String directoryResources) {
        // tryLoad calls this only after dexFix has succeeded, and it passes the unifix root as the
        // resource directory.
        if (!ResFixer.load(application, newSourceApkPath, directoryResources)) {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: load resources error");
            return false;
        }

        LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: load resources succeed");

        return true;
    }

    /**
     * 遭遇Crash后，对So热更相关数据的保存
     *
     *
     * @param context 应用上下文
     */
    public void setSoCrashStatus(Application context) {

        // A zero copiedSoVersionCode makes this a no-op: nothing is recorded and no directory is
        // cleared.
        if(SoFixBaseUtils.copiedSoVersionCode == 0){
            return;
        }
        // The version code is written to the other-config file before the SO directory is cleared,
        // so the crash record survives the clear.
        SoFixBaseUtils.putOtherConfigValue(context,"crash_so_fix_version_code", SoFixBaseUtils.copiedSoVersionCode);
        HashSet<String> retainFiles = new HashSet<>();
        // This set goes to clearSoDir as the file names to keep.
        retainFiles.add("unifixSoOtherConfig.info");
        SoFixBaseUtils.clearSoDir(context, retainFiles);

        // Resetting the statics means a later soFix in this process skips the SoUpdateFlag version
        // block, and a second call here returns at the zero check.
        SoFixBaseUtils.soConfigCopied = false;
        SoFixBaseUtils.copiedSoVersionCode = 0;
        SoFixBaseUtils.replacedSoVersionCode = 0;

    }

    /**
     *
     * @param context 应用上下文
     * @param runningPath  Unity加载的路径
     * @param newSoDirectory 新SO目录
     * @param unifixDirectoryPath unifix根目录
     * @param newApkVersionCode 新APK版本号
     * @param newApkVersionName 新APK版本名称
     * @param hasSoFix 是否做过Sofix
     * @param copiedSoVersionCode SO版本号
     * @param replacedSoVersionName SO版本名称
     * @param isSoCompatible SO是否兼容
     */
    @SuppressLint("PrivateApi")
    public void soFix(Application context, String runningPath,
                      String newSoDirectory,
                      String unifixDirectoryPath,
                      int newApkVersionCode,
                      String newApkVersionName,
                      boolean hasSoFix,
                      int copiedSoVersionCode,
                      String replacedSoVersionName,
                      boolean isSoCompatible
        ) {

        // Starts as the new SO directory. Only the Unity branch below can switch it to
        // runningPath.
        String directorySo = newSoDirectory;

        LogUtil.i("UniFixLoader", "soFix");

        // The strings built here are only logged. The values handed to CrashHunterSetting are
        // rebuilt separately in the reflective block.
        String channelID = ShareUniFixUtils.getMetaDataString(context, "UNIFIX_CHANNEL_ID");
        String crashHunterValue = channelID + newApkVersionName + "" + "(" + newApkVersionCode + ")";
        String soFixCrashHunterValue = channelID + " " + replacedSoVersionName + "(" + copiedSoVersionCode + ")"
            + "(isCompatible: " + isSoCompatible + ")";

        // When this loader is null, CrashHunterSetting is looked up through the default
        // Class.forName. The SoUpdateFlag lookup further down passes the loader as it is.
        ClassLoader classLoader = SystemClassLoaderAdder.getmCLoader();
        // Unboxing unityProject requires it to be non-null. tryLoad reaches soFix only inside its
        // non-null branch, and toSo is called only from there too.
        if (unityProject && (newSoDirectory.contains("app_so_uf"))) {
            // Unity项目需要识别当前的il2cpp路径
            long tIl2cpp = System.currentTimeMillis();
            // A null result means the running il2cpp directory could not be resolved. The dex
            // patch is then uninstalled and the method returns before crash tags, library loading
            // or the cleanup thread.
            String checkedSoPath = UnityTools.resolveRunningIl2cppDir(context, runningPath,
                    newSoDirectory);
            LogUtil.d("UniFixLoader", "soFix -> checkIl2cpp time consumption: " + (System.currentTimeMillis() - tIl2cpp));
            LogUtil.d("UniFixLoader", "soFix -> checkedSoPath: " + checkedSoPath);
            if (checkedSoPath == null) {
                try {
                    // 将Dex的补丁卸载
                    SystemClassLoaderAdder.uninstallPatchDex(context.getClassLoader());

                } catch (Throwable e) {
                    LogUtil.e("UniFixLoader", "unity project uninstallPatchDex failed" + e.getMessage());
                }
                LogUtil.d("UniFixLoader", "unity project failed to fix");
                return;
            }
            // The load uses runningPath only when the resolved path equals it exactly. Example:
            // runningPath ".../lib" and resolved ".../lib" load from ".../lib", while any other
            // resolved path loads from newSoDirectory. When toSo passes a null runningPath,
            // equals(null) is false, so newSoDirectory is kept.
            directorySo = runningPath;
            if (!checkedSoPath.equals(runningPath)) {
                directorySo = newSoDirectory;
            }
        }

        // 记录so版本信息
        LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal crashHunterValue : " + crashHunterValue + " soFixCrashHunterValue: " + soFixCrashHunterValue);
        // Any throwable while tagging the crash reporter is caught and logged, so a missing class
        // or method does not stop the library load below.
        try {
            LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal classloader: " + classLoader);
            // The class is loaded with initialization through the patch loader when one exists.
            Class<?> crashHunterSettingsClass = classLoader != null
                ? Class.forName("com.netease.ntunisdk.unifix_hotfix_library.crash.CrashHunterSetting", true, classLoader)
                : Class.forName("com.netease.ntunisdk.unifix_hotfix_library.crash.CrashHunterSetting");
            Method method = crashHunterSettingsClass.getDeclaredMethod("setOnCrashHunter", String.class, String.class);

            // Channel and hotfix version tags are always set here. The two sofix tags are set only
            // when hasSoFix is true.
            method.invoke(null, "hotfix_channel_id", channelID);
            method.invoke(null, "hotfix_version", "" + newApkVersionName + "(" + newApkVersionCode + ")");

            if (hasSoFix) {
                method.invoke(null, "sofix_version", replacedSoVersionName + "(" + copiedSoVersionCode + ")");
                method.invoke(null, "sofix_is_compatible", String.valueOf(isSoCompatible));
            }


        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("UniFixLoader", "tryLoadPatchFilesInternal crashHunter reflect fail : " + throwable.getMessage());
        }

        LogUtil.i("UniFixLoader", "soFix directorySo: " + directorySo);
        // 校验和热更部分代码
        if (SoFixer.load(context, directorySo)) {
            // Stores the loaded library path in the "unifix_native_library_dir" file under the
            // unifix root.
            ShareUniFixUtils.createFile(unifixDirectoryPath, "unifix_native_library_dir", SoFixer.soLibPath);
            // For non-Unity apps, ApplicationInfo.nativeLibraryDir is overwritten so later reads
            // of that field see the patched directory. Unity apps keep the original value.
            if (!unityProject) {
                context.getApplicationInfo().nativeLibraryDir = SoFixer.soLibPath;
                LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: load so succeed" + " | "
                    + "nativeLibraryDir path : " + context.getApplicationInfo().nativeLibraryDir);
            }

            String soPath = SoFixer.soLibPath;
            String packageName = context.getPackageName();
            LogUtil.i("HookPackageManager", "hookPackageManager soPath | packageName : " + soPath + " | " + packageName);
            try {
                // Replaces ActivityThread's static sPackageManager with a dynamic proxy over
                // IPackageManager. PackageManagerHandler wraps the original object together with
                // the package name and library path. A reflection failure is logged and loading
                // continues without the hook.
                Object sPackageManager = ReflectUtil2.getStaticField("android.app.ActivityThread", null,
                    "sPackageManager");
                Class<?> pmItf = Class.forName("android.content.pm.IPackageManager");

                Object proxyPm = Proxy.newProxyInstance(pmItf.getClassLoader(), new Class[]{pmItf},
                    new PackageManagerHandler(sPackageManager, packageName, soPath));


                ReflectUtil2.setStaticField("android.app.ActivityThread", "sPackageManager", null, proxyPm);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("HookPackageManager", "hookPackageManager: " + e.toString());
            }
            // Set even when the hook above failed, because it depends only on the load succeeding.
            this.soDirPath = directorySo;


        } else {
            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: load so error");
        }

        // 记录So热更里容灾信息
        try {
            // SoUpdateFlag is loaded without initialization, and its static fields are set by
            // reflection. This block runs whether or not the library load succeeded.
            Class<?> soUpdateFlagClazz = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag",
                false, classLoader);
            // The "updated" flag and the old and new version codes are written only when
            // SoFixBaseUtils marked the SO config as copied.
            if (SoFixBaseUtils.soConfigCopied) {
                Field soUpdateFlagField = ShareReflectUtil.findField(soUpdateFlagClazz, "soUpdateFlag");
                soUpdateFlagField.setBoolean(null, true);

                Field oldSoVersionField = ShareReflectUtil.findField(soUpdateFlagClazz, "soVersionCodeOld");
                oldSoVersionField.setInt(null, SoFixBaseUtils.replacedSoVersionCode);

                Field newSoVersionField = ShareReflectUtil.findField(soUpdateFlagClazz, "soVersionCode");
                newSoVersionField.setInt(null, SoFixBaseUtils.copiedSoVersionCode);
            }

            Field newSoPathField = ShareReflectUtil.findField(soUpdateFlagClazz, "newSoPath");
            Field unityProjectRunningVer = ShareReflectUtil.findField(soUpdateFlagClazz, "unityProjectRunningVer");

            // Only Unity projects record the loaded path and the new APK version code, the latter
            // as a string.
            if (unityProject) {
                newSoPathField.set(null, SoFixer.soLibPath);
                unityProjectRunningVer.set(null, String.valueOf(newApkVersionCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("UniFixLoader", "record so fix success Exception : " + e.getMessage());
        }

        // The cleanup thread is started and not joined, so this method returns while deletion may
        // still be running.
        new Thread(() -> initHotfix(context)).start();

    }

    /**
     *
     * 判断是否能进行So热更
     *
     *
     * @param context 应用上下文
     * @param soFilePath so热更目录
     */
    public void toSo(Application context, String soFilePath) {
        // Used when there is no full-APK load: either no APK config exists or the hotfix mode is
        // 1.
        LogUtil.i("UniFixLoader", "toSo");
        //so热更，只判断是否崩溃 3 次

        AppTimeRecorder appTimeRecorder = AppTimeRecorder.getInstance(null);
        // Only the first three recorded values are checked, and with fewer than three records the
        // check is skipped. When every one of the three is at most 3000, the SO state is recorded
        // as crashed and cleared, and nothing loads. Example: [1200, 800, 2500] stops here, while
        // [1200, 4000, 500] continues.
        int[] timeArray = appTimeRecorder.getRecords();

        if (timeArray.length >= 3) {

            boolean timeOutWithLimit = true;

            for (int i = 0; i < 3; i++) {
                LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal timeArray" + i + " : " + timeArray[i]);
                int timeTemp = timeArray[i];

                if (timeTemp > 3000) {
                    timeOutWithLimit = false;
                }
            }

            if (timeOutWithLimit) {
                LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: crash time more than 3");
                // 崩溃次数超过三次处理
                setSoCrashStatus(context);

                return;
            }

        }

        // Loading happens only when so_fix_flag is 1. A null config or any other flag value falls
        // through and the method ends with nothing loaded.
        JSONObject infoObj = SoFixBaseUtils.getSoConfigContent(context);
        // 要进行SO全量热更的标志
        if (infoObj != null && infoObj.optInt("so_fix_flag") == 1) {

            try {
                // 获取热更成功后的版本号，名称
                // 获取热更是基于的版本号，名称
                int soVersionCodeNew = infoObj.getInt("so_version_code");
                // Any missing key throws JSONException, which is caught below, so neither dex nor
                // libraries are loaded.
                String soVersionNameNew = infoObj.getString("so_version_name");
                int apkVersionCodeOld = infoObj.getInt("full_fix_apk_version_code");
                String apkVersionNameOld = infoObj.getString("full_fix_apk_version_name");
                boolean isCompatible = infoObj.getBoolean("compatible");

                File directoryFile = new File(soFilePath);
                // The parent of the SO directory serves as both the unifix path and the dex output
                // directory.
                String unifixPath = directoryFile.getParentFile().getAbsolutePath();

                // Dex进行跟随热更，热更失败终止SO热更 // 执行Dex热更
                if (!dexFix(context, context.getPackageResourcePath(), unifixPath, unifixPath)) {
                    // Dex is loaded from the installed APK first. If that fails, the native
                    // library fix is not attempted.
                    return;
                }

                // 执行SO热更
                soFix(context, null, soFilePath, unifixPath, apkVersionCodeOld,
                    apkVersionNameOld, true, soVersionCodeNew, soVersionNameNew,
                    isCompatible);

            } catch (JSONException e) {
                LogUtil.e("UniFixLoader", "getSoFixInfo Exception: " + e.getMessage());

            }

            // Returns after the attempt whether it succeeded or not.
            return;
        }


    }

    /**
     *  热更的加载逻辑
     * @param sourceApplication  应用上下文
     * @param context 应用上下文
     */
    @SuppressLint("PrivateApi")
    public void tryLoad(Application sourceApplication, Context context) {
        LogUtil.i("UniFixLoader", "tryLoad");
        long t = SystemClock.elapsedRealtime();

        // Only API levels 21 through 34 are handled. Outside that range nothing is loaded and the
        // Unity cleanup at the end is skipped as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > 34) {
            LogUtil.e("UniFixLoader", "tryLoad: android version no support " + Build.VERSION.SDK_INT);
            LogUtil.i("UniFixLoader", "tryLoad: " + (SystemClock.elapsedRealtime() - t));
            return;
        }
        LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal");

        // 记录支持的一些ABIS
        JSONArray abisArray = new JSONArray();
        // Every supported ABI is stored under "abis" in the other-config file on each start,
        // before any gate.
        for (String abis: Build.SUPPORTED_ABIS) {
            abisArray.put(abis);
        }

        SoFixBaseUtils.putOtherConfigValue(sourceApplication, "abis", abisArray);

        // Every early exit below breaks out of the labelled block, so the stale-Unity-version
        // cleanup after it still runs.
        @SuppressLint("SdCardPath")
        String unifixDirectoryPath = ShareUniFixUtils.getUniFixDir(sourceApplication);
        // 各检查未通过时跳出此块，仍执行后续的Unity版本清理
        loadPatch:
        {
            // A missing unifix directory skips all loading.
            File unifixDirectory = new File(unifixDirectoryPath);
            // not directory
            if (!unifixDirectory.exists()) {
                LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: unifix dir is not exist");
                break loadPatch;
            }

            // The base APK path is rewritten to the "base_apk_path" file on each start once the
            // directory exists.
            String baseApkPath = ShareUniFixUtils.getSourceApkPath(sourceApplication);
            LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal baseApkPath : " + baseApkPath);
            ShareUniFixUtils.createFile(unifixDirectoryPath, "base_apk_path", baseApkPath);

            // 在此处对是否为UnityInfo进行判断，如果是，则走UnityInfo，加载逻辑不一致；如果不是，则走原流程
            unityProject = UnityTools.isUnityProject(context);

            // 此时数值有可能为空
            LogUtil.d("UniFixLoader", "tryLoadPatchFilesInternal -> isUnityProject is null? : " +
                    (unityProject == null));

            // 此时unityProject可能为空
            if (unityProject != null) {
                // This is reached only when UnityTools returned a non-null flag. When it returns
                // null, the whole block is skipped and only the final cleanup runs.
                unityVersion = UnityTools.getUnityRunningVersion(context);

                // for test
                SharedPreferences sp3 = sourceApplication.getSharedPreferences("uniFixSp4Test", Context.MODE_PRIVATE);
                // The "isReset" flag in the "uniFixSp4Test" preferences gates two things. When it
                // is false, a "so_fix_version_need_go_back" value of 1 in the other config deletes
                // the SO-fix root directory. When it is true, all loading is skipped.
                boolean isReset = sp3.getBoolean("isReset", false);
                if (!isReset) {
                    // For Test
                    File otherConfigFile = SoFixBaseUtils.getOtherConfigFile(sourceApplication);

                    if (otherConfigFile.exists()) {

                        JSONObject jsonObject = FileHelper.readJson(otherConfigFile);

                        try {
                            if (jsonObject != null) {
                                if (jsonObject.has("so_fix_version_need_go_back")
                                    && jsonObject.getInt("so_fix_version_need_go_back") == 1) {
                                    File soFixRootDir = SoFixBaseUtils.getSoFixRootDir(sourceApplication);
                                    SoFixBaseUtils.deleteRecursively(soFixRootDir);
                                }
                            }

                        } catch (JSONException e) {
                            LogUtil.w("UniFixLoader", "" + e.getMessage());
                        }

                    }
                }
                if (isReset) {
                    break loadPatch;
                }

                // so 热更
                if (!ShareUniFixUtils.isApkConfigInfoExist(sourceApplication)) {
                    // Without the APK config, only a native fix is possible. An empty usable
                    // directory or one SoFixer cannot load ends the attempt, and otherwise toSo
                    // runs.
                    LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: unifixApkConfig.info file is not exist");

                    String soFixedDirPath = SoFixBaseUtils.getUsableSoLibDir(sourceApplication,
                        unityProject, unityVersion);
                    LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: 不存在UniFixApkConfigInfo， soFixedDirPath: " + soFixedDirPath);
                    if (TextUtils.isEmpty(soFixedDirPath)) {
                        LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal:  apkConfigInfo不符合，不需进行so热更。");
                    } else {
                        if (!SoFixer.canLoad(soFixedDirPath, Build.SUPPORTED_ABIS)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal soFixedDirPath: not can load native library");
                        } else {
                            LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal 仅进行so热更，完了直接返回");
                            toSo(sourceApplication, soFixedDirPath);
                        }
                    }

                } else {
                    LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: 存在UniFixApkConfigInfo");

                    // Mode 1 takes the SO-only route near the end of this method, and every other
                    // mode takes the full-APK route. Mode 3 also picks the local SO-fix directory
                    // as the candidate to combine with the new APK.
                    int state = SoFixBaseUtils.getHotfixMode(sourceApplication,
                        unityProject, unityVersion);
                    LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: state: " + state);


                    if (state != 1) {

                        String soFixedDirPath = null;
                        if(state == 3){
                            //进行 so 本地全量热更
                            soFixedDirPath = SoFixBaseUtils.getSoFixSoDir(sourceApplication);
                        }

                        LogUtil.i("UniFixLoader", "soFixedDirPath: " + soFixedDirPath);

                        // Both unifixApkConfig.info and unifixOther.info must exist and parse as
                        // JSON before any field is read.
                        if (!ShareUniFixUtils.isOtherInfoExist(sourceApplication)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: unifixOther.info file is not exist");
                            break loadPatch;
                        }

                        String uniInfoFileName = "unifixApkConfig.info";
                        String uniInfoFilePath = unifixDirectoryPath +File.separator+ uniInfoFileName;
                        String uniInfoStr = ShareUniFixUtils.readFileContent(uniInfoFilePath);
                        if (!ShareUniFixUtils.isJson(uniInfoStr)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: config content is not json string");
                            break loadPatch;
                        }

                        String otherFileName = "unifixOther.info";
                        String otherInfoFilePath = unifixDirectoryPath +File.separator+ otherFileName;
                        String otherInfoStr = ShareUniFixUtils.readFileContent(otherInfoFilePath);
                        if (!ShareUniFixUtils.isJson(otherInfoStr)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: other info content is not json string");
                            break loadPatch;
                        }

                        // is base version code
                        int isBaseVersionCode = ShareUniFixUtils.getIntAttribute("is_base_version_code", uniInfoStr, 0);
                        // The gates run in order: a base version stops; allow_unifix of 0, which
                        // is also the default when absent, stops; a rollback also deletes the uf
                        // directory on a new thread; online_status 0 stops; and unifix_status in
                        // the other info must be exactly 1.
                        if (1 == isBaseVersionCode) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: is base version code");
                            break loadPatch;
                        }

                        // is allow unifix
                        int allowUnifix = ShareUniFixUtils.getIntAttribute("allow_unifix", uniInfoStr, 0);
                        if (0 == allowUnifix) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: not allow unifix");
                            break loadPatch;
                        }

                        // is rollback
                        int isRollback = ShareUniFixUtils.getIntAttribute("is_rollback", uniInfoStr, 0);
                        if(isRollback == 1){
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: is rollback");
                            new Thread(() -> clearUfDir(sourceApplication)).start();
                            break loadPatch;
                        }

                        // is online status
                        int onlineStatus = ShareUniFixUtils.getIntAttribute("online_status", uniInfoStr, 0);
                        if(onlineStatus == 0){
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: not online status");
                            break loadPatch;
                        }

                        // dex status
                        int dexFixStatus = ShareUniFixUtils.getIntAttribute("unifix_status", otherInfoStr, 0);
                        if(dexFixStatus != 1){
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: unifix status is not patch success");
                            break loadPatch;
                        }


                        // new apk
                        String newApkName = ShareUniFixUtils.getStringAttribute("new_apk_name", uniInfoStr, "");
                        // The new APK name and md5 are both required. The md5 names the directory
                        // under the unifix root that holds the APK.
                        if (TextUtils.isEmpty(newApkName)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: newApkName is null");
                            break loadPatch;
                        }

                        String newApkMd5 = ShareUniFixUtils.getStringAttribute("new_apk_md5", uniInfoStr, "");
                        if (TextUtils.isEmpty(newApkMd5)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: new apk md5 is null");
                            break loadPatch;
                        }


                        // check new apk dir
                        String newApkDirPath = ShareUniFixUtils.buildDirPath(unifixDirectoryPath, newApkMd5);


                        File newApkDir = new File(newApkDirPath);
                        if (!newApkDir.exists()) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: apk dir is not exist");
                            break loadPatch;
                        }

                        // new apk dir is not complete
                        int splitApkLibSum = ShareUniFixUtils.getIntAttribute("split_apk_lib_sum", otherInfoStr, -1);
                        // split_apk_lib_sum defaults to -1 when absent and is passed through to
                        // the completeness check unchanged.
                        if(!ShareUniFixUtils.isApkDirComplete(newApkDirPath, newApkName, splitApkLibSum)){
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: new apk dir is not exist");
                            break loadPatch;
                        }

                        String newSourceApkPath = newApkDirPath + File.separator + newApkName;

                        // 上述流程已跑通，将is_unifix标签改为0
                        ShareUniFixUtils.writeApkConfigInfo(unifixDirectoryPath, "is_unifix", 0);


                        // is_unifix was set to 0 just above and is set back to 1 only after dex,
                        // resources and the manifest all succeed, so a crash in between leaves it
                        // at 0 on disk.
                        String oldDexOptDir = unifixDirectoryPath;
                        String newDexOptDir = newApkDirPath;

                        String appConfigFileName = "unifixApplication.info";
                        String appConfigFilePath = unifixDirectoryPath +File.separator+ appConfigFileName;
                        // When unifixApplication.info is absent or lacks keys, the reads below
                        // fall back to "" and -1.
                        String appConfigStr = ShareUniFixUtils.readFileContent(appConfigFilePath);

                        LogUtil.i("UniFixLoader", "matchCrashTimeMoreThan3VerInfo dir | uniInfoStr | appInfoStr : " + unifixDirectoryPath + " | " + uniInfoStr + " | " + appConfigStr);

                        // 校验application表中的UniFix用于比对的数据
                        String newApkMd5Application = ShareUniFixUtils.getStringAttribute("new_apk_md5", appConfigStr, "");
                        // The "newNew" values read the same new_apk_md5 key as the line above, on
                        // both sides, so those two pairs compare the same data as the first pair.
                        String newNewApkMd5Application = ShareUniFixUtils.getStringAttribute("new_apk_md5", appConfigStr, "");
                        int newApkVersionCodeApplication = ShareUniFixUtils.getIntAttribute("new_apk_version_code", appConfigStr, -1);
                        String newApkVersionNameApplication = ShareUniFixUtils.getStringAttribute("new_apk_version_name", appConfigStr, "");
                        int oldApkVersionCodeApplication = ShareUniFixUtils.getIntAttribute("old_apk_version_code", appConfigStr, -1);
                        String oldApkVersionNameApplication = ShareUniFixUtils.getStringAttribute("old_apk_version_name", appConfigStr, "");
                        String diffMd5Application = ShareUniFixUtils.getStringAttribute("diff_md5", appConfigStr, "");

                        String newApkMd5Config = ShareUniFixUtils.getStringAttribute("new_apk_md5", uniInfoStr, "");
                        String newNewApkMd5Config = ShareUniFixUtils.getStringAttribute("new_apk_md5", uniInfoStr, "");
                        int newApkVersionCodeConfig = ShareUniFixUtils.getIntAttribute("new_apk_version_code", uniInfoStr, -1);
                        String newApkVersionNameConfig = ShareUniFixUtils.getStringAttribute("new_apk_version_name", uniInfoStr, "");
                        // The old version code and name on the config side come from the running
                        // app, not from unifixApkConfig.info.
                        int oldApkVersionCodeConfig = ShareUniFixUtils.getVersionCode(sourceApplication);
                        String oldApkVersionNameConfig = ShareUniFixUtils.getVersionName(sourceApplication);
                        String diffMd5Config = ShareUniFixUtils.getStringAttribute("diff_md5", uniInfoStr, "");

                        // 与已记录的版本信息完全一致时不再加载
                        if (
                            allEqual(newApkMd5Application, newApkMd5Config,
                                newNewApkMd5Application, newNewApkMd5Config,
                                String.valueOf(newApkVersionCodeApplication), String.valueOf(newApkVersionCodeConfig),
                                newApkVersionNameApplication, newApkVersionNameConfig,
                                String.valueOf(oldApkVersionCodeApplication), String.valueOf(oldApkVersionCodeConfig),
                                oldApkVersionNameApplication, oldApkVersionNameConfig,
                                diffMd5Application, diffMd5Config
                            )
                        ) {

                            // The crash-limit block below writes these same keys into the
                            // application info. A full match therefore means this exact patch was
                            // already stopped for crashing, so it is skipped. Example: stored
                            // new_apk_md5, version codes and names, and diff_md5 all equal to the
                            // current config means no load.
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: crash time more than 3 version info equal");

                            break loadPatch;
                        }

                        // The flag is reset to 0 before the checks. Each failing check below
                        // writes 1, and the crash-limit block writes 3.
                        ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 0);

                        // verify version code
                        int oldApkVersionCode = ShareUniFixUtils.getIntAttribute("old_apk_version_code", uniInfoStr, -1);
                        // The patch must have been built against the installed version code. A
                        // missing key defaults to -1, which fails this check.
                        if (oldApkVersionCode != ShareUniFixUtils.getVersionCode(sourceApplication)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: old version code is different " + "oldApkVersionCode: " + oldApkVersionCode + " application code: " + ShareUniFixUtils.getVersionCode(sourceApplication));
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }

                        // verify version name
                        String oldApkVersionName = ShareUniFixUtils.getStringAttribute("old_apk_version_name", uniInfoStr, "");
                        // An empty or differing old version name fails, and so does a differing
                        // package name below.
                        if (TextUtils.isEmpty(oldApkVersionName) || !oldApkVersionName.equals(ShareUniFixUtils.getVersionName(sourceApplication))) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: old version name is different");
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }

                        // verify package name
                        String packageName = ShareUniFixUtils.getStringAttribute("bundle_identifier", uniInfoStr, "");
                        if (TextUtils.isEmpty(packageName) || !packageName.equals(ShareUniFixUtils.getPackageName(sourceApplication))) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: package name is different");
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }

                        // verify md5
                        String signMd5 = ShareUniFixUtils.getStringAttribute("sign_md5", uniInfoStr, "");
                        if (TextUtils.isEmpty(signMd5)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: sign md5 is null");
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }

                        // Each expected signature is wrapped in a one-element list with its digest
                        // type. MD5 is checked first, then SHA1, and both must match.
                        String signType = "MD5";
                        List<String> signMd5List = new ArrayList<>();
                        signMd5List.add(signMd5);

                        if (!ShareUniFixUtils.matchSignatures(sourceApplication, signMd5List, signType)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: sign md5 is not match");
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }

                        // verify sha1
                        String signSha1 = ShareUniFixUtils.getStringAttribute("sign_sha1", uniInfoStr, "");
                        if (TextUtils.isEmpty(signSha1)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: sign sha1 is null");
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }
                        String signTypeSha1 = "SHA1";
                        List<String> signSha1List = new ArrayList<>();
                        signSha1List.add(signSha1);

                        if (!ShareUniFixUtils.matchSignatures(sourceApplication, signSha1List, signTypeSha1)) {
                            LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: sign sha1 is not match");
                            ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 1);
                            break loadPatch;
                        }

                        // This is the same path as newSourceApkPath, and it is checked for
                        // resource loading.
                        String virtualApkPath = newApkDirPath + File.separator + newApkName;

                        if (!checkRes(sourceApplication, virtualApkPath)) {
                            break loadPatch;
                        }
                        // The new APK's lib directory is the fallback native library source and
                        // the runningPath later passed to soFix.
                        String newDirectoryLibrariesPath = newApkDirPath + File.separator + "lib";

                        // 获取热更成功后的版本号，名称
                        // 获取热更是基于的版本号，名称
                        int soVersionCodeOld = 0;
                        // These defaults apply when no SO fix is combined. hasSoFix then stays
                        // false, so soFix skips the sofix crash tags.
                        String soVersionNameOld = "";
                        boolean isCompatible = false;

                        boolean hasSoFix = false;

                        // A non-empty soFixedDirPath at this point comes only from mode 3. Without
                        // it, or when the SO config is missing or its flag is not 1, the new APK's
                        // lib directory is used instead. A JSON read error also falls back to the
                        // lib directory.
                        JSONObject soInfoObj;

                        // so配置读取失败或不需so热更时，使用新APK的lib目录
                        if (!TextUtils.isEmpty(soFixedDirPath)
                            && (soInfoObj = SoFixBaseUtils.getSoConfigContent(sourceApplication)) != null
                            && soInfoObj.optInt("so_fix_flag") == 1) {
                            try {
                                soVersionCodeOld = soInfoObj.getInt("so_version_code");
                                soVersionNameOld = soInfoObj.getString("so_version_name");
                                isCompatible = soInfoObj.getBoolean("compatible");
                                hasSoFix = true;


                            } catch (JSONException e) {
                                LogUtil.w("UniFixLoader", "" + e.getMessage());
                                soFixedDirPath = newDirectoryLibrariesPath;
                            }
                        } else {
                            soFixedDirPath = newDirectoryLibrariesPath;
                        }

                        // When the chosen directory is the lib directory, the first test is true
                        // and checkSo runs once. Otherwise both the lib directory and the SO-fix
                        // directory must pass checkSo.
                        if ((newDirectoryLibrariesPath.equals(soFixedDirPath) || checkSo(newDirectoryLibrariesPath))
                            && checkSo(soFixedDirPath)) {

                            // This is the same first-three-records test as in toSo. On a hit, the
                            // current patch's version data is stored for the allEqual comparison
                            // on the next start, the SO state is cleared, and dex and resources
                            // are not loaded.
                            int length = 3;

                            AppTimeRecorder appTimeRecorder2 = AppTimeRecorder.getInstance(null);
                            int[] timeArray2 = appTimeRecorder2.getRecords();

                            if (timeArray2.length >= length) {

                                boolean timeOutWithLimit = true;

                                for (int i = 0; i < length; i++) {
                                    LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal timeArray" + i + " : " + timeArray2[i]);
                                    int timeTemp2 = timeArray2[i];

                                    if (timeTemp2 > 3000) {
                                        timeOutWithLimit = false;
                                    }
                                }

                                if (timeOutWithLimit) {
                                    LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal: crash time more than 3");
                                    // 崩溃次数超过三次处理
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_match_failed", 3);

                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "new_apk_name", newApkName);
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "new_apk_md5", newApkMd5);

                                    int newApkVersionCode = ShareUniFixUtils.getIntAttribute("new_apk_version_code", uniInfoStr, -1);
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "new_apk_version_code", newApkVersionCode);
                                    String newApkVersionName = ShareUniFixUtils.getStringAttribute("new_apk_version_name", uniInfoStr, "");
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "new_apk_version_name", newApkVersionName);
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "old_apk_version_code", oldApkVersionCode);
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "old_apk_version_name", oldApkVersionName);

                                    String diffMd5 = ShareUniFixUtils.getStringAttribute("diff_md5", uniInfoStr, "");
                                    ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "diff_md5", diffMd5);

                                    setSoCrashStatus(sourceApplication);

                                    break loadPatch;
                                }

                            }

                            // Dex loads first and resources second. Because of the short-circuit,
                            // resources are not attempted when dex fails, and either failure skips
                            // the manifest and library steps.
                            if (!dexFix(sourceApplication, newSourceApkPath, oldDexOptDir, newDexOptDir) || !resFix(sourceApplication, newSourceApkPath, unifixDirectoryPath)) {
                                break loadPatch;
                            }
                            //androidManifest
                            boolean isSuccessful = true;
                            long time = System.currentTimeMillis();
                            // MfFix receives the context's class loader, which can differ from
                            // sourceApplication's.
                            MfFix mfFix = new MfFix(sourceApplication, context.getClassLoader(), context);
                            if (mfFix.fix(newSourceApkPath, unifixDirectoryPath)) {
                                LogUtil.i("UniFixLoader", "spend " + (System.currentTimeMillis() - time) + " in fixing androidManifest");
                            } else {
                                isSuccessful = false;
                            }


                            // 完整逻辑
                            if (isSuccessful) {
                                // Reached only when the manifest fix succeeds. The success markers
                                // are written before soFix, so they do not depend on the library
                                // load result.
                                ShareUniFixUtils.writeApkConfigInfo(unifixDirectoryPath, "is_unifix", 1);
                                ShareUniFixUtils.writeApplicationInfo(unifixDirectoryPath, "application_fix_failed", 0);
                                soFix(sourceApplication, newDirectoryLibrariesPath, soFixedDirPath, unifixDirectoryPath,
                                    ShareUniFixUtils.getIntAttribute("new_apk_version_code", uniInfoStr, -1),
                                    ShareUniFixUtils.getStringAttribute("new_apk_version_name", uniInfoStr, ""),
                                    hasSoFix, soVersionCodeOld, soVersionNameOld, isCompatible);
                            }
                        }

                    } else {
                        // Mode 1: a non-empty, loadable SO-fix directory goes to toSo, and
                        // otherwise nothing is loaded.
                        String soFixedDirPath = SoFixBaseUtils.getSoFixSoDir(sourceApplication);
                        if (!TextUtils.isEmpty(soFixedDirPath)) {
                            if (!SoFixer.canLoad(soFixedDirPath, Build.SUPPORTED_ABIS)) {
                                LogUtil.w("UniFixLoader", "tryLoadPatchFilesInternal so fix soFixedDirPath: can not load native library");
                            } else {
                                LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal: checkComplete");
                                toSo(sourceApplication, soFixedDirPath);
                            }
                        }
                    }
                }
            }
        }

        // 清理 UnityInfo 中过期的版本信息
        if (unityProject == null || unityProject) {
            // This runs after every exit from the block. It runs for a true or null flag and is
            // skipped only for false. soDirPath is null unless soFix loaded libraries.
            UnityTools.clearStaleUnityVer(sourceApplication, soDirPath);
        }

        // The logged duration covers the whole attempt but not the background threads it started.
        LogUtil.i("UniFixLoader", "tryLoad: " + (SystemClock.elapsedRealtime() - t));
    }
}

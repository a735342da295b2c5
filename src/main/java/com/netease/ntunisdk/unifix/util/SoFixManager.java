/*
 * Runs a native library (so) fix: it works out which so files the app has now, compares them with
 * a remote list read from the so_fix_config property, downloads the ones that differ, merges them
 * into the ready control directory, checks the result against the remote list, and writes a ready
 * config with so_fix_flag 1. startSoFixLink runs on the caller's thread and hands off to
 * handleLinkStart on a new thread. The download callback starts a further thread for
 * onDownloadResult, which runs afterDownloadingSo and then finishSoFix. The steps share instance
 * fields (local and remote lists, failCode, progress counters) and ShareFunc properties such as
 * ready_ctrl, local_so_dir_flag and current_abi. Most steps set failCode only while it still holds
 * -1, so an earlier, more specific cause usually survives.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.SoInfoEntity;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoFixManager {

    /**
     * Static across instances. It is set false just before the low-storage dialog is shown and set
     * back to true only through resetFixing, so only one such dialog is opened until it is
     * dismissed with isExit true.
     */
    private static volatile boolean idle = true;
    private static final String LOG_TAG_SO_FIX = "SoFix";
    /**
     * Passed as failCodeTag for the overlay-install path; any non-zero tag makes an extraction
     * failure map to code (11, 2) rather than (11, 1).
     */
    private static final int START_SO_FIX_FLAG_PURE_LINK = 1;
    /**
     * -1 means no failure cause has been recorded yet; the fallback codes further down are
     * assigned only while failCode still equals this.
     */
    private static final int FAIL_CODE_DEFAULT =  -1;

    /**
     * Implemented by a lambda in handleLinkStart and handed to SoDownloadUtil.downloadSo; the
     * lambda forwards to onDownloadOver with the diff list and apk path.
     */
    public interface DownloadCallback {
        void downloadOver(boolean success, int errorCode);
    }

    /**
     * Receives the final outcome: from finishSoFix, or directly from startSoFixLink when the first
     * config write fails.
     */
    public interface OnSoFixResultListener {
        void onResult(boolean soFixSuccess, int failCode);
    }

    /**
     * Assigned in startSoFixLink only after the config write succeeds; the early failure return
     * calls the parameter directly instead.
     */
    private OnSoFixResultListener onSoFixResultListener;
    /**
     * Reset to false at each start and set true only in the so-only branch of handleLinkStart;
     * finishSoFix then clears IS_EXECUTE_QUERY_UPDATE.
     */
    private boolean isJustSoUpdate;
    /**
     * Held weakly, and cast to Activity when the low-storage dialog has to be shown.
     */
    private final WeakReference<Context> contextWeakReference;
    /**
     * Replaced by the result of one of the getLocalSo methods; null there marks failure. Its size
     * also feeds totalStep when the libs are updated in place.
     */
    private List<SoInfoEntity> localSoInfoEntities;
    /**
     * Set only when the context is a UniFixPatchActivity; otherwise it stays null and
     * isActivityAlive checks skip every progress update.
     */
    private WeakReference<UniFixPatchActivity> uniFixPatchActivityWeakReference; //进度条消息
    /**
     * Parsed from so_fix_config; the Unity entry is appended to it. Its size sets totalStep in
     * copySoFiles, and it is the list the final check in afterDownloadingSo compares against.
     */
    private List<SoInfoEntity> newSoInfoEntities;
    /**
     * Holds the result of UnityTools.isUnityProject. A null result makes handleLinkStart fail
     * early, so the unboxing in afterDownloadingSo only ever sees true or false.
     */
    private Boolean unityWhetherRunningYet;//Unity是否未被启动
    /**
     * md5 from the so_unity_sp_files property. It is checked against version files and names the
     * il2cpp_ extraction directory.
     */
    private String unitySpFileMd5;
    /**
     * Number of matching so entries found in the apk; createSoInfo type 0 uses it as the offset
     * that carries progress on from the extraction phase.
     */
    private int localSoCount;//本地so的个数
    private UniFixUpdateStateListener uniFixUpdateStateListener;
    /**
     * Denominator for step-based progress. copySoFiles sets it, or afterDownloadingSo sets it when
     * the libs are updated in place; both formulas give at least 1.
     */
    private int totalStep; //总步骤数 用于更新进度条
    /**
     * copySoFiles sets it to the number of files copied, and updateSoFiles increases it by the
     * number of files moved.
     */
    private int doneStep; //完成步骤 用于更新进度条

    private int failCode = FAIL_CODE_DEFAULT;

    /**
     * Only stores the context weakly; the listeners and all fix state are supplied by
     * startSoFixLink.
     */
    public SoFixManager(Context context) {
        localSoInfoEntities = new ArrayList<>();

        contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Entry point for a so fix run. Marks the ready config incomplete (so_fix_flag 0) before any
     * work, so an interrupted run never leaves a config claiming a finished fix. If that write
     * fails, it restores the active flag and reports failure to the listener. The heavy work runs on a new thread; only the
     * initial progress update happens on the caller's thread.
     */
    public final void startSoFixLink(String startFrom, String apkFilePath, OnSoFixResultListener onSoFixResultListener, UniFixUpdateStateListener uniFixUpdateStateListener) {
        // Cleared before anything else; each exit path (the early return below and finishSoFix)
        // sets it back to true.
        SoFixUtils.setSoFixActive(false);
        Logger2.debug(LOG_TAG_SO_FIX, "<<<<<< so fix link start >>>>>>");
        Logger2.debug(LOG_TAG_SO_FIX, "handle: dir: " + startFrom + " apkPath: " + apkFilePath);
        Logger2.debug(LOG_TAG_SO_FIX, "handle: Thread: " + Thread.currentThread().getName());
        //设置 so fix不完整
        if (!SoFixUtils.updateUniFixReadySoConfigInfo(contextWeakReference.get(), "so_fix_flag", Integer.valueOf(0))) {
            SoFixUtils.setSoFixActive(true);
            if (onSoFixResultListener != null) {
                onSoFixResultListener.onResult(false, FAIL_CODE_DEFAULT);
            }
            return;
        }
        // Stored only when given; finishSoFix checks it for null before signalling success.
        if (uniFixUpdateStateListener != null) {
            this.uniFixUpdateStateListener = uniFixUpdateStateListener;
            uniFixUpdateStateListener.onUniFixUpdateFinish(ShareCallbackCode.UPDATING_SO, null);
        }
        isJustSoUpdate = false;

        // Reports event 5 at the start. Event 1 or 2 follows the download and event 4 a failure.
        // Both versions default to 0 and the -1 arguments leave the failure slots empty.
        SoFixUtils.reportOnMainThread(contextWeakReference.get(), 5,
                ShareFunc.getPropInt("for_so_fix_version", 0),
                ShareFunc.getPropInt("new_so_version_code", 0),
                -1, -1);

        // updateProgress dereferences this weak reference when called off the main thread, so it
        // must be set before any progress call. Only patch-activity contexts get one.
        if (contextWeakReference.get() instanceof UniFixPatchActivity) {
            uniFixPatchActivityWeakReference = new WeakReference<>((UniFixPatchActivity) contextWeakReference.get());
            updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_compare"), 0, false);
        }
        // Assigned before the worker thread starts, so every later finishSoFix can reach it.
        this.onSoFixResultListener = onSoFixResultListener;

        // Plain new thread: extraction, hashing and parsing stay off the caller's thread.
        new Thread(() ->
                handleLinkStart(apkFilePath, startFrom)).start();
    }

    /**
     * Progress values are fractions of 1 that setProgressView turns into percent. Off the main
     * thread, the update is posted through the activity's runOnUiThread, which needs the weak
     * reference set and its activity still alive. Callers check this through isActivityAlive or an
     * equivalent test.
     */
    private void updateProgress(String text, float progress, boolean isOver) {
        Logger2.debug(LOG_TAG_SO_FIX, "updatePathActivityProgress  text: " + text + "  progress: " + progress);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setProgressView(text, progress, isOver);
        } else {
            uniFixPatchActivityWeakReference.get().runOnUiThread(() ->
                    postProgress(text, progress, isOver));
        }
    }

    /**
     * Background body of the fix. It picks the source of the local so list by which of apkFilePath
     * and startFrom is set: only the apk path means overlay install, only startFrom means full
     * fix, and neither or both means a so-only update. It then builds the remote list and the
     * diff, and starts the download. Every failure path ends in finishSoFix.
     */
    private void handleLinkStart(String apkFilePath, String startFrom) {
        Logger2.debug(LOG_TAG_SO_FIX, "handle soFixLinkStart");
        //检查存储空间是否充足
        int minStorageSize = (ShareFunc.getPropInt("size_of_all_so", 0) + ShareFunc.getPropInt("half_size_of_all_so", 0));
        long availableSpace = UniFixUtils.getAvailableInternalMemorySize();
        if (availableSpace < minStorageSize) { //空间不足
            boolean isActivityNotAlive = uniFixPatchActivityWeakReference == null || uniFixPatchActivityWeakReference.get() == null;
            // The dialog appears only for a so-only run (no apk path, no startFrom) with no live
            // patch activity, and only if no dialog is already open. idle is cleared here before
            // posting so a second run does not open another.
            if (isActivityNotAlive && apkFilePath == null && startFrom == null && isIdle()) {
                setIdle(false);
                Activity activity = (Activity) contextWeakReference.get();
                activity.runOnUiThread(this::showRomNotEnoughDialog);
            }
            // Reported as (10, 1) whether or not the dialog was shown.
            finishSoFix(false, SoFixUtils.buildFailureCode(10, 1));
            return;
        }
        //计算本地So文件数据
        if (apkFilePath != null && startFrom == null) {
            Logger2.debug(LOG_TAG_SO_FIX, "handle: overlay install");

            // Read back in afterDownloadingSo to choose base_apk_version_code.
            ShareFunc.setPropInt("will_overlay_install", 1);
            localSoInfoEntities = getLocalSoFromApk(new File(apkFilePath), START_SO_FIX_FLAG_PURE_LINK);
            // The null check on failCode keeps the more specific (11, 2) that an extraction
            // failure sets inside getLocalSoFromApk.
            if (localSoInfoEntities == null && failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(11, 5);
            }

        } else if (apkFilePath == null && startFrom != null) {
            Logger2.debug(LOG_TAG_SO_FIX, "handle: full fix");
            //初始化经本次apk安装后的本地so信息
            localSoInfoEntities = getLocalSoJustApkFixed();
            if (localSoInfoEntities == null && failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(11, 5);
            }
        } else { //经过增量更新或者只进行so更新
            Logger2.debug(LOG_TAG_SO_FIX, "handle: just so fix");
            isJustSoUpdate = true;
            // A zero version code ends the run here. No step of this branch has set failCode yet,
            // so finishSoFix receives its current value.
            int currentApkVersionCode = ShareUniFixUtils.getVersionCode(contextWeakReference.get());
            if (currentApkVersionCode == 0) {
                finishSoFix(false, failCode);
                return;
            }

            String apkConfigInfoStr = null;


            // Defaults to -1 when the config file is absent. A config without old_apk_version_code
            // yields 0. Neither can match the non-zero code checked above, so both lead to the
            // apk-based branch.
            int currentSoFixedApkVersionCode = -1;
            boolean apkConfigExist = ShareUniFixUtils.isApkConfigInfoExist(contextWeakReference.get());
            if (apkConfigExist) {
                String configPath = FileHelper.resolvePath(ShareUniFixUtils.getUniFixDir(contextWeakReference.get()),
                        "unifixApkConfig.info");
                apkConfigInfoStr = ShareUniFixUtils.readFileContent(configPath);

                currentSoFixedApkVersionCode = ShareUniFixUtils.getIntAttribute("old_apk_version_code", apkConfigInfoStr, 0);
            }

            // Equal codes mean the installed apk is the one the earlier full fix recorded, so its
            // fixed lib directory is the base. Otherwise the installed apk's own libs are
            // extracted.
            if (currentSoFixedApkVersionCode == currentApkVersionCode) { //由整包且修复so后的文件进行修复
                //获取本地so信息
                Logger2.debug(LOG_TAG_SO_FIX, "handle: so fix base full fix");

                localSoInfoEntities = getLocalSoFromInfo(apkConfigInfoStr);
                if (localSoInfoEntities == null && failCode == FAIL_CODE_DEFAULT) {
                    failCode = SoFixUtils.buildFailureCode(11, 4);
                }

            } else { //由原始包进行修复
                Logger2.debug(LOG_TAG_SO_FIX, "handle: so fix base basic apk");
                localSoInfoEntities = getLocalSoFromApk();
                if (localSoInfoEntities == null && failCode == FAIL_CODE_DEFAULT) {
                    failCode = SoFixUtils.buildFailureCode(11, 3);
                }
            }
        }

        //初始化新so信息
        JSONArray soListFromShareFunc = getSoListFromShareFunc();
        newSoInfoEntities = getSoInfoFromJson(soListFromShareFunc);

        if (newSoInfoEntities == null && failCode == FAIL_CODE_DEFAULT) {
            failCode = SoFixUtils.buildFailureCode(11, 6);
        }
        //查看升级版本是Unity项目且是否获取到了要下载的文件
        unityWhetherRunningYet = UnityTools.isUnityProject(contextWeakReference.get());

        // Starts true so that a null Unity check fails. A non-Unity project clears it without
        // reading any Unity data.
        boolean unityDataFail = true;
        SoInfoEntity soUnity = null;

        if (unityWhetherRunningYet != null) {
            if (!unityWhetherRunningYet) {
                unityDataFail = false;
            } else {
                try {
                    String unityDataStr = ShareFunc.getPropStr("so_unity_sp_files");
                    // If the property is absent, the flag stays true and the run fails with (11,
                    // 8).
                    if (unityDataStr != null) {
                        JSONObject unityData = new JSONObject(unityDataStr);

                        String address = unityData.optString("address");
                        long size = unityData.optLong("size", 0);
                        unitySpFileMd5 = unityData.optString("md5");
                        // The Unity package is valid only with a non-empty address, a size above 0
                        // and a non-empty md5. soUnity is built even when invalid, but the failure
                        // return below comes first.
                        boolean isParamError = TextUtils.isEmpty(address) || size <= 0;
                        boolean isHashError = TextUtils.isEmpty(unitySpFileMd5);
                        unityDataFail = isParamError || isHashError;
                        soUnity = new SoInfoEntity("unity_sp_files.zip", size, unitySpFileMd5, address);
                    }
                } catch (Exception e) {
                    Logger2.error("SoFix", "handle -> check unity sp files url; e: " + e.getMessage());
                    unityDataFail = true;
                }
            }
        }
        // Checked before the list nulls. A cause already recorded by the list steps is kept; (11,
        // 8) is used only if none was.
        if (unityDataFail) {
            if (isActivityAlive()) {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_compare_failed"), -1, false);
            }
            if (failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(11, 8);
            }
            finishSoFix(false, failCode);
            return;
        }
        Logger2.debug(LOG_TAG_SO_FIX, "is localSoInfoEntities null: " + (localSoInfoEntities == null) + " is newSoInfoEntities null: " + (newSoInfoEntities == null));
        if (localSoInfoEntities == null || newSoInfoEntities == null) {
            if (isActivityAlive()) {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_compare_failed"), -1, false);
            }
            if (failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(11, 7);
            }
            finishSoFix(false, failCode);
            return;
        } else {
            // Added after the null check so it is diffed and downloaded like any so. It is matched
            // by name, so it lands in the diff unless a local file of that name has the same hash
            // and size.
            if (soUnity != null) {
                newSoInfoEntities.add(soUnity);
            }
            List<SoInfoEntity> diffSoList = getDiffSo(localSoInfoEntities, newSoInfoEntities);
            if (isActivityAlive()) {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_compare_complete"), 100, true);
            }
            SoDownloadUtil soDownloadUtil = new SoDownloadUtil(contextWeakReference.get());

            // Captured once before the download starts and passed to SoDownloadUtil.
            boolean isActivityNotNull = isActivityAlive();
            SoFixManager.DownloadCallback callback = (success, errorCode) ->
                    onDownloadOver(diffSoList, apkFilePath, success, errorCode);
            if (isActivityAlive()) {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_downloading"), 0, false);
            }
            // Downloads go to temp_diff_zip_so under the so fix root; afterDownloadingSo unpacks
            // from that same directory.
            soDownloadUtil.downloadSo(diffSoList, new File(SoFixUtils.getSoFixRootDir(contextWeakReference.get()), "temp_diff_zip_so"), callback, contextWeakReference.get(), isActivityNotNull);
        }
    }

    private void onDownloadOver(List diffSoList, String apkFilePath, boolean success, int errorCode) {
        // Result handling runs on a fresh thread, whatever thread SoDownloadUtil calls back on.
        new Thread(() -> onDownloadResult(errorCode, success, diffSoList, apkFilePath)).start();
    }

    //获取本地Json中So文件信息
    private static JSONArray getSoListFromShareFunc() {
        Logger2.debug(LOG_TAG_SO_FIX, "getSoListFromShareFunc");
        String soFixConfigStr = ShareFunc.getPropStr("so_fix_config");
        if (soFixConfigStr == null) {
            return null;
        }

        JSONArray soList = null;
        try {
            JSONObject soFixConfig = new JSONObject(soFixConfigStr);
            JSONObject data = soFixConfig.getJSONObject("data");
            soList = data.getJSONArray("so_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return soList;
    }


    /**
     * Extracts from the installed apk with tag 0, so an extraction failure maps to (11, 1); an
     * empty install path returns null with no code.
     */
    private List<SoInfoEntity> getLocalSoFromApk() {
        Logger2.debug(LOG_TAG_SO_FIX, "getLocalSoByApk");
        String apkPath = UniFixUtils.getInstallApkPath(contextWeakReference.get());
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        return getLocalSoFromApk(new File(apkPath), 0);
    }

    private List<SoInfoEntity> getLocalSoJustApkFixed() {
        Logger2.debug(LOG_TAG_SO_FIX, "getLocalSoJustApkFixed");
        // Reads unifixApkConfig.info from UniFixUtils.getDir. handleLinkStart resolves the same
        // file name through ShareUniFixUtils.getUniFixDir.
        String configPath = FileHelper.resolvePath(UniFixUtils.getDir(contextWeakReference.get()),
                "unifixApkConfig.info");
        String apkConfigInfoStr = ShareUniFixUtils.readFileContent(configPath);
        return getLocalSoFromInfo(apkConfigInfoStr);
    }

    /**
     * 获取apk 中的so 文件各种信息
     * 重要：SoInfoEntity 数据类中文件大小不是zip后的文件系统大小，而应该是解压文件的总大小，即加解后的实际大小占用
     * @param apkFile apk文件
     * @param failCodeTag 0 表示由原始包修复，其他表示覆盖安装
     */
    private List<SoInfoEntity> getLocalSoFromApk(File apkFile, int failCodeTag) {
        Logger2.debug(LOG_TAG_SO_FIX, "getLocalSoByApkPath");
        // These null returns leave failCode untouched; the caller then fills in its own branch
        // code.
        if (contextWeakReference.get() == null || !apkFile.exists()) {
            return null;
        }
        String otherConfigFile = SoFixUtils.getCurrentCtrl(contextWeakReference.get());
        if (otherConfigFile == null) {
            return null;
        }
        // Extraction targets the control directory that getOtherCtrl derives from the current one,
        // under <root>/<ctrl>/lib. That directory is stored as ready_ctrl below.
        String currentCtrl = SoFixUtils.getOtherCtrl(otherConfigFile);
        File readySoDir = FileHelper.resolveFile(SoFixUtils.getSoFixRootDir(contextWeakReference.get()).getAbsolutePath(), currentCtrl, "lib");

        String currentAbi = SoFixUtils.getCurrentAbi(contextWeakReference.get());
        // unzipSoFromApk deletes and recreates readySoDir first, so stale libs from an earlier run
        // cannot be scanned.
        if (!unzipSoFromApk(currentAbi, apkFile, readySoDir)) {
            failCode = (failCodeTag == 0 ? SoFixUtils.buildFailureCode(11, 1) : SoFixUtils.buildFailureCode(11, 2));
            return null;
        }

        String currentAbi2 = SoFixUtils.getCurrentAbi(contextWeakReference.get());
        if (currentAbi2 == null) {
            return null;
        }
        // Same abi subdirectory that unzipSoFromApk wrote into.
        File dirFile = new File(readySoDir, currentAbi2);

        List<SoInfoEntity> soInfoEntities = createSoInfo(dirFile, 0);
        if (soInfoEntities == null) {
            return null;
        }

        // Both properties are written only on success; afterDownloadingSo fails if either is
        // missing.
        ShareFunc.setPropStr("local_so_dir_flag", dirFile.getAbsolutePath());//此处保存路径进行缓存
        ShareFunc.setPropStr("ready_ctrl", currentCtrl);
        return soInfoEntities;
    }

    /**
     * 从已有的apkConfigInfo来的so文件信息
     * 重要：SoInfoEntity 数据类中文件大小不是zip后的文件系统大小，而应该是解压文件的总大小，即加解后的实际大小占用
     *
     * @param apkConfigInfo 修复完后的文件信息
     */
    private List<SoInfoEntity> getLocalSoFromInfo(String apkConfigInfo) {
        Logger2.debug(LOG_TAG_SO_FIX, "justApkFixed infoStr");

        String otherConfigFile = SoFixUtils.getCurrentCtrl(contextWeakReference.get());

        if (contextWeakReference.get() == null || otherConfigFile == null || TextUtils.isEmpty(apkConfigInfo)) {
            return null;
        }

        // Missing new_apk_md5 falls back to "", and the lib path is built from the UniFix dir,
        // that md5 and lib.
        String md5 = ShareUniFixUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
        String apkPath = UniFixUtils.getDir(contextWeakReference.get());

        String libPath = FileHelper.resolvePath(ShareUniFixUtils.buildDirPath(apkPath, md5), "lib");

        File libWithAbis = new File(libPath);
        File[] files = libWithAbis.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // Uses only the first entry under lib, in listFiles order. An empty directory returns
        // null above.
        File libAbiFile = files[0];
        // The abi is taken from the directory name and saved for the ready config written in
        // afterDownloadingSo.
        ShareFunc.setPropStr("current_abi", libAbiFile.getName());

        List<SoInfoEntity> soInfoEntities = createSoInfo(libAbiFile, 0);
        if (soInfoEntities == null) {
            Logger2.warn("SoFix", "getLocalSoJustApkFixed localSoInfo == null");
            return null;
        }
        ShareFunc.setPropStr("local_so_dir_flag", libAbiFile.getAbsolutePath());
        // Same rule as the apk path: ready_ctrl is the control derived from the current one by
        // getOtherCtrl.
        ShareFunc.setPropStr("ready_ctrl", SoFixUtils.getOtherCtrl(otherConfigFile));
        return soInfoEntities;
    }


    /**
     * name, size, md5 and address are required: getString and getLong throw if one is missing, and
     * a single bad item makes the whole result null. The zip fields are optional and default to 0
     * or "".
     */
    public static List<SoInfoEntity> getSoInfoFromJson(JSONArray soList) {
        Logger2.debug(LOG_TAG_SO_FIX, "getSoInfoFromJson");
        if (soList == null) {
            return null;
        }
        try {
            List<SoInfoEntity> list = new ArrayList<>(soList.length());
            for (int i = 0; i < soList.length(); i++) {
                JSONObject soObj = soList.getJSONObject(i);
                SoInfoEntity soInfo = new SoInfoEntity(soObj.getString("name"));
                soInfo.setSize(soObj.getLong("size"));
                soInfo.setHash(soObj.getString("md5"));
                soInfo.setRemoteUrl(soObj.getString("address"));

                soInfo.setZipSize(soObj.optLong("zip_size"));
                soInfo.setZipHash(soObj.optString("zip_md5"));
                soInfo.setZipRemoteUrl(soObj.optString("zip_address"));

                list.add(soInfo);
            }
            return list;
        }catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(LOG_TAG_SO_FIX, "getSoInfoFromJson JSONException: " + e.getMessage());
            return null;
        }
    }

    /**
     * 获取 本地so 和 从配置信息获得的新需要So的差值
     */
    public static List<SoInfoEntity> getDiffSo(List<SoInfoEntity> localSoInfos, List<SoInfoEntity> newSoInfos) {
        Logger2.debug(LOG_TAG_SO_FIX, "getDiffSo");
        // With no local list, the remote list itself is returned (the same object), so everything
        // counts as changed.
        if (localSoInfos == null) {
            return newSoInfos;
        }
        List<SoInfoEntity> diffSoList = new ArrayList<>();
        HashMap<String, SoInfoEntity> mapLocalSo = new HashMap<>(localSoInfos.size());
        // A name that appears twice locally keeps the later entry. Local entries absent from the
        // remote list are ignored.
        for (SoInfoEntity soInfo : localSoInfos) {
            mapLocalSo.put(soInfo.getName(), soInfo);
        }
        for (SoInfoEntity soInfo : newSoInfos) {
            SoInfoEntity localSo = mapLocalSo.get(soInfo.getName());

            boolean isNeedUpdate = true;
            if (localSo != null) {
                // Both hash and size must match to skip a file. Example: local {a.so, X, 10},
                // remote {a.so, X, 10} and {b.so, Y, 5} give [b.so].
                if (localSo.getHash().equals(soInfo.getHash()) && localSo.getSize() == soInfo.getSize()) {
                    isNeedUpdate = false;
                }
            }

            if (!isNeedUpdate) {
                continue;
            }

            if (localSo==null)
                Logger2.debug(LOG_TAG_SO_FIX, "getDiffSo local null " + soInfo.getName());
            else {
                Logger2.debug(LOG_TAG_SO_FIX, "getDiffSo " + soInfo.getName());
                Logger2.debug(LOG_TAG_SO_FIX, "getDiffSo remoteEntity hash: " + soInfo.getHash() + " local hash: " + localSo.getHash());
                Logger2.debug(LOG_TAG_SO_FIX, "getDiffSo remoteEntity size: " + soInfo.getSize() + " local size: " + localSo.getSize());
            }


            diffSoList.add(soInfo);
        }

        return diffSoList;
    }

    private void onDownloadResult(int errorCode, boolean success, List diffSoList, String apkFilePath) {
        Logger2.debug(LOG_TAG_SO_FIX, "download code " + errorCode);

        // Checked once, so both progress branches below see the same answer.
        boolean isActivityNotNull1 = isActivityAlive();

        if (isActivityNotNull1) {
            if (success) {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_download_complete"), 100, true);
            } else {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_download_failed"), -1, false);
            }
        }

        // Event 1 on success, 2 on failure, with the download error folded into a (12, n) code.
        SoFixUtils.reportOnMainThread(contextWeakReference.get(), success ? 1 : 2,
                ShareFunc.getPropInt("for_so_fix_version", 0),
                ShareFunc.getPropInt("new_so_version_code", 0),
                success ? -1 : SoFixUtils.buildFailureCode(12, SoFixUtils.sanitizeErrorCode(errorCode)),
                -1);

        Logger2.debug(LOG_TAG_SO_FIX, "handle downloadSo result: " + success);
        boolean fixResult = false;
        if (success) {
            // The overlay flag is true whenever an apk path was given, including when startFrom
            // was also set.
            fixResult = afterDownloadingSo(diffSoList, newSoInfoEntities, apkFilePath != null);
            if (!fixResult && isActivityAlive()) {
                updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_failed"), -1, false);
            }
        }else {
            // A download failure overwrites any earlier cause.
            failCode = SoFixUtils.buildFailureCode(12, SoFixUtils.sanitizeErrorCode(errorCode));
        }
        // Generic fallback (13, 5) for failed fixes that recorded nothing more specific, such as a
        // missing ready config file.
        if (!fixResult && (failCode == FAIL_CODE_DEFAULT)) {
            failCode = SoFixUtils.buildFailureCode(13, 5);
        }
        finishSoFix(fixResult, failCode);
    }

    /**
     * 下载完so后的操作
     */
    private boolean afterDownloadingSo(List<SoInfoEntity> diffSoList, List<SoInfoEntity> noChecksumsList, boolean isOverlayInstall) {
        Logger2.debug(LOG_TAG_SO_FIX, "afterDownloadingSo");
        if (contextWeakReference.get() == null) {
            return false;
        }
        boolean retValue = false;
        File srcZipDir = new File(SoFixUtils.getSoFixRootDir(contextWeakReference.get()), "temp_diff_zip_so");
        File srcDeCompressDir = new File(SoFixUtils.getSoFixRootDir(contextWeakReference.get()), "temp_diff_so");
        // No downloaded files (for example an empty diff) leaves unzipResult true, and the fix
        // continues with nothing new to merge.
        File[] files = srcZipDir.listFiles();
        boolean unzipResult = true;
        try {
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Stops at the first zip that fails to unpack; earlier ones stay in
                    // temp_diff_so.
                    if (!SoFixUtils.unzipFilePurely(file, srcDeCompressDir)) {
                        unzipResult = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (Logger2.debugEnabled) {
                e.printStackTrace();
            }
            Logger2.error(LOG_TAG_SO_FIX, "afterDownloadingSo -> e: " + e.getMessage());
            unzipResult = false;
        }

        if (!unzipResult) {
            if (failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(13, 7);
            }
            return false;
        } else {
            // The zip directory is removed only after every archive unpacked.
            SoFixUtils.deleteRecursively(srcZipDir);
        }

        Logger2.info(LOG_TAG_SO_FIX, "afterDownloadingSo -> unzip so zip file success");
        // Names of the downloaded entries. copySoFiles skips these so the old versions are not
        // copied over and then replaced.
        HashSet<String> mapLocal = new HashSet<>();
        for (SoInfoEntity existingEntity : diffSoList) {
            mapLocal.add(existingEntity.getName());
        }

        String readySoCtrl = ShareFunc.getPropStr("ready_ctrl");
        if(readySoCtrl == null)
            return false;
        File ctrlDir = new File(SoFixUtils.getSoFixRootDir(contextWeakReference.get()), readySoCtrl);
        String currentAbi = SoFixUtils.getCurrentAbi(contextWeakReference.get());
        if (currentAbi == null) {
            return false;
        }
        // Destination lib directory for the ready control and abi.
        File dirTo = SoFixUtils.getLibDirForCtrl(ctrlDir, currentAbi);
        String targetAbsolutePath = dirTo.getAbsolutePath();

        String externalFlag = ShareFunc.getPropStr("local_so_dir_flag");
        if(externalFlag == null)
            return false;
        File dirFrom = new File(externalFlag);
        if (isActivityAlive()) {
            updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_fixing"), 0, false);
        }
        // If the local libs sit somewhere else (the lib dir recorded by a previous full fix), the
        // target is rebuilt: deleted, then filled with the unchanged libs. If they already are the
        // target (extracted from the apk), they are updated in place and totalStep is computed
        // below.
        if (!externalFlag.equals(targetAbsolutePath)) {
            if (!SoFixUtils.deleteRecursively(dirTo)) {
                return false;
            }
            if (!copySoFiles(dirFrom, dirTo, mapLocal)) {
                if (isActivityAlive()) {
                    updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_failed"), -1, false);
                }
                if (failCode == FAIL_CODE_DEFAULT) {
                    failCode = SoFixUtils.buildFailureCode(13, 1);
                }
                return false;
            }
        } else {
            int soFixEncryptFlag = unityWhetherRunningYet ? 1 : 0;
            // Example: 3 diffs, 20 local, 21 remote, Unity project: 3 + max(20, 21) + 1 + 1 = 26
            // steps.
            totalStep = diffSoList.size() + Math.max(localSoInfoEntities.size(), noChecksumsList.size()) + 1 + soFixEncryptFlag;
        }
        if (updateSoFiles(srcDeCompressDir, dirTo)) {
            // Rescans the merged directory with step-based progress. If the scan returns null,
            // getDiffSo returns the whole remote list, so a non-empty list ends in the (13, 4)
            // branch.
            List<SoInfoEntity> localNewSoInfoEntities = createSoInfo(dirTo, 1);
            if (localNewSoInfoEntities == null && failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(13, 3);
            }
            // Verification: every remote entry, including an appended Unity entry, must now be
            // present by name with matching hash and size. Extra files in the directory do not
            // matter.
            List<SoInfoEntity> diffSoList2 = getDiffSo(localNewSoInfoEntities, noChecksumsList);
            if (diffSoList2.size() == 0) {
                int versionCodeInfo = ShareFunc.getPropInt("so_fix_new_run_version_code", 0);
                String versionNameInfo = ShareFunc.getPropStr("so_fix_new_run_version_name", "");
                int soVersionCodeInfo = ShareFunc.getPropInt("new_so_version_code", 0);

                // Both version properties must be non-zero before a ready config may be written.
                if (versionCodeInfo == 0 || soVersionCodeInfo == 0) {
                    return false;
                }
                File readyUnityConfigInfoFile = SoFixUtils.getReadySoConfigFile(contextWeakReference.get(), readySoCtrl);
                if (readyUnityConfigInfoFile == null) {
                    return false;
                }

                // Non-Unity projects skip the sp-file step. Unity projects must unpack and verify
                // it from the target lib directory.
                if (!unityWhetherRunningYet || unzipUnitySpFiles(dirTo)) {
                    // An overlay install records the full-fix apk version as its base; otherwise
                    // the installed app's version code is used.
                    int baseApkVersionCode = ShareFunc.getPropInt("will_overlay_install", 0) == 1
                            ? versionCodeInfo
                            : UniFixUtils.getAppVersionCode(contextWeakReference.get());
                    String currentAbi2 = ShareFunc.getPropStr("current_abi");

                    HashMap<String, Object> clientUnityConfigInfoMap = new HashMap<>();
                    clientUnityConfigInfoMap.put("current_ctrl", readySoCtrl);
                    clientUnityConfigInfoMap.put("current_abi", currentAbi2);
                    clientUnityConfigInfoMap.put("so_version_code", soVersionCodeInfo);
                    clientUnityConfigInfoMap.put("so_version_name", ShareFunc.getPropStr("new_so_version_name"));
                    clientUnityConfigInfoMap.put("full_fix_apk_version_code", versionCodeInfo);
                    clientUnityConfigInfoMap.put("full_fix_apk_version_name", versionNameInfo);
                    clientUnityConfigInfoMap.put("base_apk_version_code", baseApkVersionCode);
                    clientUnityConfigInfoMap.put("compatible", ShareFunc.getPropStr("compatible"));
                    clientUnityConfigInfoMap.put("so_fix_after_overlay_install", isOverlayInstall);
                    clientUnityConfigInfoMap.put("so_fix_unity_not_running_yet", unityWhetherRunningYet);
                    // Marks the ready config complete, replacing the 0 written at the start of the
                    // run.
                    clientUnityConfigInfoMap.put("so_fix_flag", 1);
                    retValue = SoFixUtils.updateSoConfigInfoMap(readyUnityConfigInfoFile, clientUnityConfigInfoMap);
                } else {
                    if (failCode == FAIL_CODE_DEFAULT) {
                        failCode = SoFixUtils.buildFailureCode(13, 6);
                    }
                    retValue = false;
                }
            } else {
                if (isActivityAlive()) {
                    updateProgress(ResourceUtil.getString(uniFixPatchActivityWeakReference.get(), "unifix_ufActivity_so_fix_failed"), -1, false);
                }
                if (failCode == FAIL_CODE_DEFAULT) {
                    failCode = SoFixUtils.buildFailureCode(13, 4);
                }
                return false;
            }
        } else {
            // updateSoFiles failed; retValue stays false.
            if (failCode == FAIL_CODE_DEFAULT) {
                failCode = SoFixUtils.buildFailureCode(13, 2);
            }
        }
        Logger2.debug(LOG_TAG_SO_FIX, "<<<<<< so fix over >>>>>>");
        return retValue;
    }

    /**
     *
     * @param dir  儿子目录例如 (rootPath/4f18ab75e16a13ea4b0af1863b6de4a5/lib/armeabi)
     * @param type 0 按本地so解压进度更新，1 按修复步骤更新
     */
    private List<SoInfoEntity> createSoInfo(File dir, int type) {
        Logger2.debug(LOG_TAG_SO_FIX, "createSoInfo");
        // Null when dir cannot be listed; an existing empty directory gives an empty list. Each
        // entry gets ConfigStore's file hash and its byte length.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<SoInfoEntity> list = new ArrayList<>(files.length);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            SoInfoEntity entity = new SoInfoEntity(file.getName());
            String hash = ConfigStore.getFileHash(file.getAbsolutePath());

            entity.setHash(hash);
            entity.setSize(file.length());
            list.add(entity);
            if (uniFixPatchActivityWeakReference != null && uniFixPatchActivityWeakReference.get() != null) {
                if (type == 0) {
                    // Continues the bar from extraction, which used i / (2n + 1). With 10 files
                    // and localSoCount 10, i = 4 gives 14 / 21, about 66 percent.
                    updateProgress(null, (i + localSoCount) / ((float) files.length + 1 + localSoCount), false);
                } else if (type == 1) {
                    // Step progress: (i + doneStep) / totalStep, e.g. i = 2, doneStep = 22,
                    // totalStep = 26 gives about 92 percent.
                    updateProgress(null, (i + doneStep) / ((float) totalStep), false);
                }
            }
        }
        return list;
    }

    private void setProgressView(String text, float progress, boolean isOver) {
        // Converts a fraction to percent and caps it at 99 until isOver: 0.995 gives 99, 1.0
        // without isOver also gives 99, and -1 (failure) clamps to 0. Calls passing 100 with
        // isOver true show 100.
        int progressI = (int) (progress * 100);
        if (isOver) {
            progressI = 100;
        } else if (progressI >= 100) {
            progressI = 99;
        }
        progressI = Math.max(0, progressI);
        // Runs on the UI thread and uses the weak reference without a null check, relying on the
        // caller's liveness test.
        uniFixPatchActivityWeakReference.get().progressUtil.setText(text);
        uniFixPatchActivityWeakReference.get().progressUtil.setProgress(progressI);
    }

    /**
     * Called from the worker threads, so both listeners are invoked off the main thread. The
     * failure report (event 4) goes out before the active flag is restored and the result listener
     * is notified.
     */
    private void finishSoFix(boolean success, int errorCode) {
        if (!success) {
            SoFixUtils.reportOnMainThread(contextWeakReference.get(), 4,
                    ShareFunc.getPropInt("for_so_fix_version", 0),
                    ShareFunc.getPropInt("new_so_version_code", 0),
                    errorCode,
                    -1);
        }
        if (success && uniFixUpdateStateListener != null) {
            uniFixUpdateStateListener.onUniFixUpdateFinish(ShareCallbackCode.UPDATE_SUCCESS_SO, null);
        }
        if (isJustSoUpdate) {
            // Cleared only for so-only runs.
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
        }
        SoFixUtils.setSoFixActive(true);
        Logger2.debug(LOG_TAG_SO_FIX," 是否升级成功： "+success+" ; justSoUpdate: "+ isJustSoUpdate);
        if (onSoFixResultListener != null) {
            onSoFixResultListener.onResult(success, errorCode);
        }
    }

    /**
     * Synchronized on the class, so dialog code and worker threads see one shared value.
     */
    private static synchronized void setIdle(boolean flag) {
        idle = flag;
    }

    public static synchronized boolean isIdle() {
        return idle;
    }

    /**
     * Used as the dialog callback; idle is restored only when the callback passes true.
     */
    private static void resetFixing(boolean isExit) {
        if (isExit) {
            setIdle(true);
        }
    }

    /**
     * Posted to the UI thread from handleLinkStart; the run has already been reported as failed by
     * then.
     */
    private void showRomNotEnoughDialog() {
        String title = ResourceUtil.getString(contextWeakReference.get(), "unifix_alert_dialog_tips");
        String message = ResourceUtil.getString(contextWeakReference.get(), "unifix_alert_dialog_rom_not_enough");
        String confirmText = ResourceUtil.getString(contextWeakReference.get(), "unifix_alert_dialog_got_it");
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder();
        builder.title = title;
        builder.message = message;
        builder.confirmText = confirmText;
        ConfirmDialog dialog = new ConfirmDialog(contextWeakReference.get(), builder,
                SoFixManager::resetFixing);
        dialog.show();
    }

    private boolean isActivityAlive() {
        return uniFixPatchActivityWeakReference != null && uniFixPatchActivityWeakReference.get() != null;
    }

    /**
     * Moves each unpacked file into the target, deleting any same-named file first. A missing
     * source directory counts as nothing to move and still returns true, but an unlistable target
     * returns false. A failure part-way leaves earlier moves in place.
     */
    private boolean updateSoFiles(File dirFromSo, File dirTargetSo) {
        Logger2.debug(LOG_TAG_SO_FIX, "updateSo");
        File[] targetFiles = dirTargetSo.listFiles();
        File[] dirFromFiles = dirFromSo.exists() ? dirFromSo.listFiles() : new File[0];
        if (targetFiles == null || dirFromFiles == null) {
            return false;
        }
        HashMap<String, File> soMap = new HashMap<>();
        for (File file :
                targetFiles) {
            soMap.put(file.getName(), file);
        }
        for (int i = 0; i < dirFromFiles.length; i++) {
            File temp = dirFromFiles[i];
            File file = soMap.get(temp.getName());
            if (file != null) {
                if (!file.delete()) {
                    return false;
                }
                if (!temp.renameTo(file)) {
                    return false;
                }
            } else {
                File fileNew = new File(dirTargetSo, temp.getName());
                Logger2.debug(LOG_TAG_SO_FIX, "updateSo file " + fileNew.getName());

                if (!temp.renameTo(fileNew)) {
                    return false;
                }
            }
            if (isActivityAlive()) {
                updateProgress(null, (doneStep + i) / ((float) totalStep), false);
            }
        }
        SoFixUtils.deleteRecursively(dirFromSo);
        // doneStep grows by the number of moved files; for example, 20 copied plus 3 moved gives
        // 23 before the final rescan.
        doneStep += dirFromFiles.length;

        return true;
    }


    /**
     * dirTo.mkdirs() returns false when the directory already exists, so the caller must delete it
     * first, as afterDownloadingSo does.
     */
    private boolean copySoFiles(File dirFrom, File dirTo, HashSet<String> filterSet) {
        Logger2.debug(LOG_TAG_SO_FIX, "copyFile dirFrom: " + dirFrom.getAbsolutePath() + "  dirTo: " + dirTo.getAbsolutePath());
        File[] files = dirFrom.listFiles();
        if (files == null || !dirTo.mkdirs()) {
            return false;
        }
        // Example: 20 local files and 21 remote entries give 2 * 21 + 1 = 43 steps.
        totalStep = 2 * Math.max(files.length, newSoInfoEntities.size()) + 1;
        int i = 0;
        for (File file : files) {
            if (filterSet.contains(file.getName())) {
                continue;
            }
            if (!FileHelper.copyFile(file, new File(dirTo, file.getName()))) {
                return false;
            }
            i++;
            if (isActivityAlive()) {
                updateProgress(null, i / ((float) totalStep), false);
            }
        }
        // Counts only copied files; filtered names are not included.
        doneStep = i;
        return true;
    }

    private boolean unzipUnitySpFiles(File readySoDir) {
        Logger2.info(LOG_TAG_SO_FIX, "unzipUnitySpFiles -> readySoDir: " + readySoDir);
        try {
            File unityVersionFile = new File(readySoDir, "so_unity_sp_files_ver");
            // Checks the version file in the lib directory against the expected md5 before
            // unpacking.
            boolean soVersionCheckResult = FileHelper.checkVersionFile(unityVersionFile, unitySpFileMd5);

            boolean unzioFlag = false;
            if (contextWeakReference.get() == null) {
                return false;
            }
            File externalFilesDir = contextWeakReference.get().getExternalFilesDir("");
            // Extraction goes to il2cpp_<md5> under the external files directory, so each package
            // version has its own directory.
            File caHash = new File(externalFilesDir, "il2cpp_" + unitySpFileMd5);
            boolean isMadeDirSuccess = FileHelper.prepareDir(caHash);

            if (!isMadeDirSuccess) {
                return false;
            }
            // Unpacking happens only if the version check passed; the directory is prepared either
            // way.
            if (soVersionCheckResult) {
                unzioFlag = UnityTools.unzipUnitySpFiles(readySoDir, caHash);
            }
            if (unzioFlag) {//校验解压后目录中的版本文件
                // The unpacked copy must also carry a matching version file.
                unzioFlag = FileHelper.checkVersionFile(new File(caHash, "so_unity_sp_files_ver"), unitySpFileMd5);
            }
            Logger2.info(LOG_TAG_SO_FIX, "unzipUnitySpFiles unzioFlag: " + unzioFlag);
            return unzioFlag;
        } catch (Exception e) {
            Logger2.error(LOG_TAG_SO_FIX, "unzipUnitySpFiles e: " + e.getMessage());
            return false;
        }
    }

    private boolean unzipSoFromApk(String nativeAbi, File apkFile, File libDir) {
        if(!apkFile.exists())
            return false;

        if(nativeAbi == null){
            return false;
        }
        LinkedList<File> filePutList = new LinkedList<>();
        LinkedList<ZipEntry> zipEntryList = new LinkedList<>();

        // Wipes libDir and recreates it; if either step fails, nothing is extracted and false is
        // returned.
        if (SoFixUtils.deleteRecursively(libDir) && libDir.mkdirs()) {
            Logger2.debug(LOG_TAG_SO_FIX, libDir.getAbsolutePath());
            ZipFile zipFile = null;
            boolean retValue = true;
            boolean isSo4Abi = false;//解压时 查看解压文件中 abi 目录是否有需要的项

            try {
                zipFile = new ZipFile(apkFile);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                String abiStrHit = null;
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String name = zipEntry.getName();
                    if (name.startsWith("lib/") && name.endsWith(".so")) {
                        int lastIndexOfSlash = name.lastIndexOf("/");
                        // The abi is the text between the first and last slash:
                        // lib/arm64-v8a/libfoo.so gives arm64-v8a, while a deeper entry like
                        // lib/x/y/a.so gives x/y and never matches.
                        String abi = name.substring(name.indexOf("/") + 1, lastIndexOfSlash);
                        if (abi.equals(nativeAbi)) {
                            isSo4Abi = true;
                            File dest = new File(libDir, abi);
                            // Keeps the leading slash (/libfoo.so); File(dest, child) still
                            // resolves it under dest.
                            String apkName = name.substring(lastIndexOfSlash);
                            File destFile = new File(dest, apkName);
                            Logger2.debug(LOG_TAG_SO_FIX, "local so name  " + destFile.getName());
                            filePutList.add(destFile);
                            zipEntryList.add(zipEntry);

                            isSo4Abi = true;
                            abiStrHit = abi;
                        }
                    }
                }
                //计算信息后更新进度
                localSoCount = filePutList.size();

                //按文件的数量往下走
                if (isSo4Abi) {
                    Iterator<File> filePutIt = filePutList.iterator();
                    Iterator<ZipEntry> zipEntryIt = zipEntryList.iterator();

                    File destAbiHit = new File(libDir, abiStrHit);
                    retValue = destAbiHit.exists();
                    if (!retValue) {
                        retValue = destAbiHit.mkdirs();
                    }
                    if (retValue) {
                        if (destAbiHit.exists()) {
                            int i = 0;
                            // Stops at the first failed write, leaving retValue false.
                            while (filePutIt.hasNext() && zipEntryIt.hasNext()) {
                                File hitSoFile = filePutIt.next();
                                ZipEntry soZipEntry = zipEntryIt.next();

                                retValue = FileHelper.writeStream(hitSoFile, zipFile.getInputStream(soZipEntry));
                                if (retValue) {
                                    i++;
                                    if (isActivityAlive()) {
                                        // Extraction uses the first n of 2n + 1 steps;
                                        // createSoInfo's hashing continues from there.
                                        updateProgress(null, i / ((float) (2 * localSoCount + 1)), false);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.warn(LOG_TAG_SO_FIX, "unzip4So Exception " + e.getMessage());
                retValue = false;
            } finally {
                // Closes the archive on every path, including exceptions.
                if (null != zipFile) {
                    try {
                        zipFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return retValue && isSo4Abi;
        }
        return false;
    }

    /**
     * Runnable body for progress updates posted from worker threads.
     */
    private void postProgress(String text, float progress, boolean isOver) {
        setProgressView(text, progress, isOver);
    }
}

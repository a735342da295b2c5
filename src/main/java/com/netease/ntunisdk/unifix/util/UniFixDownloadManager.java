/*
 * Drives the download of an update, either a diff patch or a full APK, through the shared
 * DownloadProxy, and turns its JSON callbacks into progress, verification and failure handling.
 * startDiffDownload and startFullApkDownload build a request from ShareFunc properties and
 * register one of two listeners. Each listener's onFinish filters and remaps codes, then calls
 * downloadDiffFinish or downloadFullApkFinish. On success these hand the file to
 * UniFixHandlerThread for md5 matching. On failure they report statuses 4 and 7, then either show
 * a retry dialog in the patch activity or notify the state listener. When filePathMap is set, both
 * listeners instead tally a batch of files and report once to updateCallback.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.downunifix.listener.DownloadListener;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.UniFixHandlerThread;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackImpl;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareHotfixConfig;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理
 */
public final class UniFixDownloadManager {
    /**
     * Set when a failure dialog is shown and cleared by either dialog handler, so repeated failure
     * callbacks open at most one dialog at a time.
     */
    private boolean dialogShowing;
    /**
     * Held weakly so the manager does not keep the activity alive; most methods call
     * contextRef.get() again, and some paths check it for null first.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Download directory computed once in the constructor; only the full-APK success path without
     * an activity reads it, while other paths call UniFixUtils.getDir again.
     */
    private String apkDir;
    private DownloadProxy downloadProxy = null;
    private UniFixUpdateStateListener stateListener;
    /**
     * Non-null only when the constructing context is a UniFixPatchActivity; it decides between
     * progress bar and dialog handling and plain listener callbacks.
     */
    UniFixPatchActivity patchActivity = null;
    /**
     * Only in batch mode (filePathMap non-null): when true, progress events for files in the map
     * drive the progress bar; when false, batch progress is ignored.
     */
    boolean diffMode;
    /**
     * First non-zero failure code seen in the current batch; reset to 0 after the end marker is
     * reported.
     */
    int finishCode;
    /**
     * Cleared by any failed or unfinished file in a batch and reset to true once the end marker
     * has been delivered to updateCallback.
     */
    boolean allSucceeded = true;
    /**
     * Receives downloadOver(allSucceeded, finishCode) exactly when a batch's __DOWNLOAD_END__
     * event arrives; it must be set whenever filePathMap is set.
     */
    SoFixManager.DownloadCallback updateCallback;
    /**
     * When non-null, both listeners run in batch mode: keys are download file paths and values are
     * the names moved in or out of SoFixUtils.soNames. It is nulled after the end marker, which
     * ends batch mode.
     */
    HashMap<String, String> filePathMap;
    int pendingCode;
    /** Files of the current batch finished so far; SoDownloadUtil resets it per run. */
    public int finishedCount;
    /**
     * Records which of the two listeners the latest download was started with.
     */
    DownloadListener currentListener;
    /**
     * Set just before downloadFunc and read by the finish handlers to log elapsed milliseconds.
     */
    long startTime;
    /**
     * Byte gap needed between progress redraws: the file size divided by 400, so a download
     * redraws about 400 times. It stays 0 when there is no activity, and then every byte increase
     * redraws.
     */
    int progressStep = 0;

    /**
     * Whole seconds since the epoch, used as the downloadid; two downloads started within the same
     * second get the same id.
     */
    private static String getTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * Despite the name it forwards any status, including UPDATING_APK at download start, with a
     * null second argument; it does nothing until a listener has been stored.
     */
    private void notifyUpdateFinish(int code) {
        if (stateListener != null) {
            stateListener.onUniFixUpdateFinish(code, null);
        }
    }

    /**
     * Caches the DownloadProxy singleton, keeps the activity when the context is the patch
     * activity, and registers this instance in the static SoFixUtils.callbackRef. That makes the
     * most recently constructed manager the one SoFixUtils refers to.
     */
    public UniFixDownloadManager(Context context) {
        super();
        this.contextRef = new WeakReference<Context>(context);
        downloadProxy = DownloadProxy.getInstance();
        if (contextRef != null && contextRef.get() != null) {
            Context currContext = contextRef.get();
            if (currContext instanceof UniFixPatchActivity) {
                patchActivity = (UniFixPatchActivity) currContext;
            }
            apkDir = UniFixUtils.getDir(contextRef.get());
        }
        // Overwritten on every construction, so an earlier manager is no longer referenced here
        // once a new one is built.
        SoFixUtils.callbackRef = new WeakReference<UniFixDownloadManager>(this);
    }

    /**
     * Dialog result handler for a failed diff download. true restarts the diff download; otherwise
     * confirm, the fault_tolerance value, chooses between deferring the update (1) and exiting the
     * app (any other value).
     */
    private void showFullDownloadState(int confirm, boolean taskFinished) {
        dialogShowing = false;
        if (taskFinished) {
            String tipText = ResourceUtil.getString(patchActivity, "unifix_progress_bar_info_downloading");
            patchActivity.progressBarTextView.setText(tipText);
            // 重新下载增量补丁
            startDiffDownload(null);
            return;
        }
        // Fault-tolerant path: close the patch activity, clear the query flag so the update check
        // can run again later, and report the update as finished.
        if (confirm == 1) {// 容错模式，下次再下载
            patchActivity.finish();
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
            return;
        }
        // 退出游戏
        UniFixBase.getInstance().exitApp(patchActivity);
    }

    /**
     * Dialog result handler for a failed full APK download; it mirrors showFullDownloadState, but
     * true restarts the full APK download with the stored listener.
     */
    private void showDiffDownloadState(int confirm, boolean taskFinished) {
        dialogShowing = false;
        if (taskFinished) {
            String tipText = ResourceUtil.getString(patchActivity, "unifix_progress_bar_info_downloading");
            patchActivity.progressBarTextView.setText(tipText);
            // 重新下载完整包
            startFullApkDownload(stateListener);
            return;
        }
        if (confirm == 1) {// 容错模式，下次再下载
            patchActivity.finish();
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
            return;
        }
        // 退出游戏
        UniFixBase.getInstance().exitApp(patchActivity);
    }

    /**
     * Completion handler for the full APK. It has three outcomes: success with an activity (UI
     * update then md5 match), success with only a global UI handler (match only), and everything
     * else. Everything else covers real failures and also success when neither handler exists; it
     * reports status 4 and 7 and shows a dialog or notifies the listener.
     */
    private void downloadFullApkFinish(int code) {
        Logger2.info("DownloadUtil", "downloadFullApkFinish code : " + code);
        Logger2.info("DownloadUtil", "downloadFullApkFinish speed time = " + (System.currentTimeMillis() - startTime));
        // The second argument false marks this as a full download for timing; downloadDiffFinish
        // passes true.
        TimeStatistics.downloadEnd(code == 0, false);
        if (patchActivity != null && code == 0) {
            String successText = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_download_success");
            patchActivity.progressUtil.setInfo(successText);
            patchActivity.progressUtil.setProgress(patchActivity.progressUtil.maxProgress);
            // The handler thread singleton is created lazily; the UI handler is set before start
            // and initWorkerHandler so the matchApk result is posted to the activity's
            // updateHandler.
            if (UniFixBase.mUniFixHandlerThread == null) {
                UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
            }
            UniFixHandlerThread.setUiHandler(patchActivity.updateHandler);
            UniFixBase.mUniFixHandlerThread.start();
            UniFixBase.mUniFixHandlerThread.initWorkerHandler();
            // The checked file is <dir>/<hash of new_apk_md5>/new_apk_name, built from the
            // new_apk_* properties.
            UniFixBase.mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"),
                    UniFixUtils.getDir(patchActivity) + File.separator
                    + UniFixUtils.getHashHex(ShareFunc.getPropStr("new_apk_md5")) + File.separator
                    + ShareFunc.getPropStr("new_apk_name"));
            String matchingText = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_matching");
            patchActivity.progressUtil.setInfo(matchingText);
            // The bar is reused for the matching phase, so it restarts at 0 after being shown
            // full.
            patchActivity.progressUtil.setProgress(0);
            return;
        }
        // Success without a patch activity only proceeds when UniFixBase has a UI handler;
        // otherwise control falls through to the failure reporting below.
        if (code == 0 && UniFixBase.getInstance().mUIHandler != null) {
            if (UniFixBase.mUniFixHandlerThread == null) {
                UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
            }
            UniFixHandlerThread.setUiHandler(UniFixBase.getInstance().mUIHandler);
            UniFixBase.mUniFixHandlerThread.start();
            UniFixBase.mUniFixHandlerThread.initWorkerHandler();
            UniFixBase.mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"),
                    apkDir + File.separator + UniFixUtils.getHashHex(ShareFunc.getPropStr("new_apk_md5")) + File.separator
                    + ShareFunc.getPropStr("new_apk_name"));
            return;
        }
        // Persists status 4 under unifix_status in the download directory, then posts statuses 4
        // and 7 with the new version code.
        ConfigStore.save(UniFixUtils.getDir(contextRef.get()), "unifix_status", Integer.valueOf(4));
        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(), ShareFunc.getPropStr("post_url_path", ""), 4,
                ShareFunc.getPropInt("new_apk_version_code", 0));
        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(), ShareFunc.getPropStr("post_url_path", ""), 7,
                ShareFunc.getPropInt("new_apk_version_code", 0));
        if (patchActivity != null) {
            Logger2.info("DownloadUtil",
                    "downloadFullApkFinish: \u6587\u4ef6\u4e0b\u8f7d\u9519\u8bef code = " + code);
            String failedText = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_download_failed") + code;
            patchActivity.progressBarTextView.setText(failedText);
            String message = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_info_download_fail");
            String title = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_tips");
            String positiveText = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_positive_retry_download");
            // fault_tolerance is read from the config_info_str JSON with default 0; only 1 offers
            // "download next time", while any other value offers exit and uses the exit message.
            int faultTolerance = ShareUniFixUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 0);
            String negativeText;
            if (faultTolerance == 1) {
                negativeText = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_cancel_next_download");
            } else {
                negativeText = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_cancel_exit");
                message = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_info_download_fail_exit");
            }
            // When a dialog is already up, nothing further happens for this failure: no new dialog
            // and no listener callback.
            if (!dialogShowing) {
                dialogShowing = true;
                ConfirmDialog.ConfirmDialogBuilder dialogInfo = new ConfirmDialog.ConfirmDialogBuilder();
                dialogInfo.title = title;
                dialogInfo.message = message;
                dialogInfo.positiveText = positiveText;
                dialogInfo.negativeText = negativeText;
                // The dialog result goes to showDiffDownloadState, whose retry branch restarts the
                // full APK download.
                new ConfirmDialog(patchActivity, dialogInfo, retry -> showDiffDownloadState(faultTolerance, retry)).show();
                return;
            }
        } else {
            // Without an activity there is no retry; the query flag is cleared and the listener is
            // told the update finished.
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
        }
    }

    /**
     * Completion handler for the diff patch, shaped like downloadFullApkFinish but passing
     * diff_md5, diff_name and the directory to matchDiff. On failure its dialog leads to a diff
     * retry.
     */
    private void downloadDiffFinish(int code) {
        Logger2.info("DownloadUtil", "downLoad diff finish request code = " + code);
        Logger2.info("DownloadUtil", "downLoad diff speed time = " + (System.currentTimeMillis() - startTime));
        // The raw code is stored for every outcome, before any success or failure branching.
        ShareFunc.setPropInt("diff_download_code", code);
        TimeStatistics.downloadEnd(code == 0, true);
        if (code == 0) {
            if (patchActivity != null) {
                String successText = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_download_success");
                patchActivity.progressUtil.setInfo(successText);
                patchActivity.progressUtil.setProgress(patchActivity.progressUtil.maxProgress);
                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(patchActivity.updateHandler);
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.initWorkerHandler();
                UniFixBase.mUniFixHandlerThread.matchDiff(ShareFunc.getPropStr("diff_md5"),
                        ShareFunc.getPropStr("diff_name", ""), UniFixUtils.getDir(patchActivity));
                String matchingText = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_matching");
                patchActivity.progressUtil.setInfo(matchingText);
                patchActivity.progressUtil.setProgress(0);
                return;
            }
            // Without an activity the match still runs while the context is alive; the UI handler
            // is set only if UniFixBase has one, otherwise the thread keeps whatever UI handler it
            // already had.
            if (contextRef != null && contextRef.get() != null) {
                if (UniFixBase.mUniFixHandlerThread == null) {
                    UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                if (UniFixBase.getInstance().mUIHandler != null) {
                    UniFixHandlerThread.setUiHandler(UniFixBase.getInstance().mUIHandler);
                }
                UniFixBase.mUniFixHandlerThread.start();
                UniFixBase.mUniFixHandlerThread.initWorkerHandler();
                UniFixBase.mUniFixHandlerThread.matchDiff(ShareFunc.getPropStr("diff_md5"),
                        ShareFunc.getPropStr("diff_name", ""), UniFixUtils.getDir(contextRef.get()));
                return;
            }
            // Context already collected: the diff is not matched and the listener is simply told
            // the update finished.
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
            return;
        }
        // Same failure reporting as the full APK path: status 4 persisted, statuses 4 and 7 posted
        // with new_apk_version_code.
        ConfigStore.save(UniFixUtils.getDir(contextRef.get()), "unifix_status", Integer.valueOf(4));
        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(), ShareFunc.getPropStr("post_url_path", ""), 4,
                ShareFunc.getPropInt("new_apk_version_code", 0));
        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(), ShareFunc.getPropStr("post_url_path", ""), 7,
                ShareFunc.getPropInt("new_apk_version_code", 0));
        if (patchActivity != null) {
            Logger2.info("DownloadUtil",
                    "downloadDiffFinish: \u6587\u4ef6\u4e0b\u8f7d\u9519\u8bef code = " + code);
            String failedText = ResourceUtil.getString(contextRef.get(), "unifix_progress_bar_info_file_download_failed") + code;
            patchActivity.progressBarTextView.setText(failedText);
            String message = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_info_download_fail");
            String title = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_tips");
            String positiveText = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_positive_retry_download");
            int faultTolerance = ShareUniFixUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 0);
            String negativeText;
            if (faultTolerance == 1) {
                negativeText = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_cancel_next_download");
            } else {
                negativeText = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_cancel_exit");
                message = ResourceUtil.getString(patchActivity, "unifix_alert_dialog_info_download_fail_exit");
            }
            if (!dialogShowing) {
                dialogShowing = true;
                ConfirmDialog.ConfirmDialogBuilder dialogInfo = new ConfirmDialog.ConfirmDialogBuilder();
                dialogInfo.title = title;
                dialogInfo.message = message;
                dialogInfo.positiveText = positiveText;
                dialogInfo.negativeText = negativeText;
                // The dialog result goes to showFullDownloadState, whose retry branch calls
                // startDiffDownload(null) again.
                new ConfirmDialog(patchActivity, dialogInfo, retry -> showFullDownloadState(faultTolerance, retry)).show();
                return;
            }
        } else {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
        }
    }

    /**
     * A non-empty new_apk_address always takes priority over the diff: the full download is
     * started and true tells the caller to stop.
     */
    private boolean tryStartFullApkDownload(final UniFixUpdateStateListener stateListener) {
        if (!"".equals(ShareFunc.getPropStr("new_apk_address", ""))) {
            startFullApkDownload(stateListener);
            return true;
        }
        return false;
    }

    /**
     * Byte count at the last progress redraw; shared by both listeners and reset to 0 at each
     * download start.
     */
    long lastBytes = 0;
    /**
     * Listener for full APK downloads; outside batch mode its onFinish forwards selected events to
     * downloadFullApkFinish.
     */
    DownloadListener fullApkListener = new DownloadListener() {

        @Override
        public void onProgress(JSONObject jsonObject) {
            Logger2.info("DownloadUtil", "DLApk onProgress jsonObject : " + jsonObject.toString());
            // Single-file mode: "progress" is a string fraction and "bytes" the bytes received so
            // far. A missing or wrongly typed field is logged and the event is skipped.
            if (filePathMap == null) {
                try {
                    String progress = (String) jsonObject.get("progress");
                    long currentSize = (Long) jsonObject.get("size");
                    long downloadFileSize = (Long) jsonObject.get("bytes");
                    jsonObject.get("filename");
                    jsonObject.get("filepath");

                    // Progress is redrawn only after more than progressStep bytes arrive since the
                    // last redraw. lastBytes is reset to 0 whenever a diff or full download
                    // starts.
                    if (downloadFileSize - lastBytes > progressStep) {
                        lastBytes = downloadFileSize;
                        Logger2.info("DownloadUtil", "inc | max : " + lastBytes + " | " + progressStep);
                        if (patchActivity != null) {
                            // "progress" is a fraction of 1, so "0.37" becomes 37 on the bar,
                            // whose max is 100.
                            int progressInt = (int) (Float.parseFloat(progress) * 100);
                            patchActivity.progressUtil.setProgress(progressInt);
                        }
                    }
                } catch (JSONException e) {
                    Logger2.error("DownloadUtil", "downloadFullApk$onProgress JSONException : " + e.getMessage());
                }
                return;
            }
            // Batch mode: progress counts only when positive and the file path has an underscore
            // suffix whose prefix is a map key.
            try {
            if(diffMode) {
                String progress = (String) jsonObject.get("progress");
                String fPath = (String) jsonObject.get("filepath");
                float progressF = Float.parseFloat(progress);
                // The part after the last underscore is dropped before the lookup, so
                // "/x/lib.so_3" is looked up as "/x/lib.so"; a path with no underscore is ignored.
                if(progressF > 0 && fPath.contains("_")) {
                    String fPathNoIndex = fPath.substring(0, fPath.lastIndexOf('_'));
                    if(filePathMap.containsKey(fPathNoIndex)) {
                        int progressInt = (int) (progressF * 100);
                        patchActivity.progressUtil.setProgress(progressInt);
                    }
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish(JSONObject jsonObject) {
            Logger2.info("DownloadUtil", "DLApk onFinish jsonObject : " + jsonObject.toString());
            try {
                int code = (Integer) jsonObject.get("code");
                long filesize = (Long) jsonObject.get("size");
                long filedownloadsize = (Long) jsonObject.get("bytes");
                String filename = (String) jsonObject.get("filename");
                String filePath = (String) jsonObject.get("filepath");
                if (jsonObject.has("error")) {
                    jsonObject.get("error");
                }
                jsonObject.get("sessionid");
                // Each batch event decides one file: code 0 with finished=true removes its name
                // from SoFixUtils.soNames, anything else adds it back and marks the batch failed.
                // The end marker goes through this same check before it is reported.
                if (filePathMap != null) {
                    if (code == 0 && jsonObject.optBoolean("finished")) {
                        SoFixUtils.soNames.remove(filePathMap.get(filePath));
                    } else {
                        allSucceeded = false;
                        // Keeps the first failure, so codes 0, 7, 3 in that order leave finishCode
                        // at 7.
                        finishCode = finishCode != 0 ? finishCode : code;
                        SoFixUtils.soNames.add(filePathMap.get(filePath));
                        Logger2.info("DownloadUtil", "need renew filepath: " + filePath);
                    }
                    // The end marker closes the batch: the result is delivered, then filePathMap,
                    // finishCode and allSucceeded are reset, so later events run in single-file
                    // mode.
                    if (filename.equals("__DOWNLOAD_END__")) {
                        updateCallback.downloadOver(allSucceeded, finishCode);
                        filePathMap = null;
                        finishCode = 0;
                        allSucceeded = true;
                    }
                    return;
                } else {
                    // A successful config event is swallowed; a failed one becomes code 16.
                    // Network loss and parameter errors are forced to 99 and 100, matched on
                    // either filename or filepath.
                    if ("__DOWNLOAD_CONFIG__".equals(filename) || "__DOWNLOAD_CONFIG__".equals(filePath)) {
                        if (code == 0) { // 是配置 又成功了 就不再次回调
                            return;
                        }
                        code = 16;
                    }

                    if ("__DOWNLOAD_NETWORK_LOST__".equals(filename) || "__DOWNLOAD_NETWORK_LOST__".equals(filePath)) {
                        code = 99;
                    }

                    if ("__DOWNLOAD_PARAM_ERROR__".equals(filename) || "__DOWNLOAD_PARAM_ERROR__".equals(filePath)) {
                        code = 100;
                    }

                    // 公共配置不管；系统消息只处理配置、断网和参数错误
                    if (!UniFixUtils.isEqualsAnyone(filename, "__DOWNLOAD_DNS_RESOLVED__", "__DOWNLOAD_CLEAN_CACHE__",
                            "__DOWNLOAD_END__", "__DOWNLOAD_START__") && (!filename.contains("__DOWNLOAD_")
                            || UniFixUtils.isEqualsAnyone(filename, "__DOWNLOAD_CONFIG__", "__DOWNLOAD_NETWORK_LOST__",
                            "__DOWNLOAD_PARAM_ERROR__"))) {
                        // Reached for ordinary file events and for the config, network-lost and
                        // param-error markers (the filter checks only filename); start, end, DNS,
                        // cache-clean and other __DOWNLOAD_ markers are skipped.
                        downloadFullApkFinish(code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Listener for diff downloads; identical to fullApkListener except that finished single-file
     * events go to downloadDiffFinish.
     */
    private DownloadListener diffListener = new DownloadListener() {

        @Override
        public void onProgress(JSONObject jsonObject) {
            Logger2.info("DownloadUtil", "onProgress jsonObject : " + jsonObject.toString() + "inc = " + lastBytes);
            if (filePathMap == null) {
                try {
                    String progress = (String) jsonObject.get("progress");
                    long currentSize = (Long) jsonObject.get("size");
                    long downloadFileSize = (Long) jsonObject.get("bytes");
                    jsonObject.get("filename");
                    jsonObject.get("filepath");

                    // With progressStep 10000 and lastBytes 0, an event at 9000 bytes is skipped
                    // and one at 12000 redraws and sets lastBytes to 12000.
                    if (downloadFileSize - lastBytes > progressStep) {
                        lastBytes = downloadFileSize;
                        Logger2.info("DownloadUtil", "inc | max : " + lastBytes + " | " + progressStep);
                        if (patchActivity != null) {
                            int progressInt = (int) (Float.parseFloat(progress) * 100);
                            patchActivity.progressUtil.setProgress(progressInt);
                        }
                    }
                } catch (JSONException e) {
                    Logger2.error("DownloadUtil", "downloadDiff$onProgress JSONException : " + e.getMessage());
                }
                return;
            }
            try {
                if(diffMode) {
                    String progress = (String) jsonObject.get("progress");
                    String fPath = (String) jsonObject.get("filepath");
                    float progressF = Float.parseFloat(progress);
                    // Same underscore-suffix rule as fullApkListener: a positive progress for
                    // "/x/lib.so_3" counts only if "/x/lib.so" is in filePathMap.
                    if(progressF > 0 && fPath.contains("_")) {
                        String fPathNoIndex = fPath.substring(0, fPath.lastIndexOf('_'));
                        if(filePathMap.containsKey(fPathNoIndex)) {
                            int progressInt = (int) (progressF * 100);
                            patchActivity.progressUtil.setProgress(progressInt);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish(JSONObject jsonObject) {
            Logger2.info("DownloadUtil", "onFinish jsonObject : " + jsonObject.toString());
            try {
                int code = (Integer) jsonObject.get("code");
                long filesize = (Long) jsonObject.get("size");
                long filedownloadsize = (Long) jsonObject.get("bytes");
                String filename = (String) jsonObject.get("filename");
                String filePath = (String) jsonObject.get("filepath");
                if (jsonObject.has("error")) {
                    jsonObject.get("error");
                }
                jsonObject.get("sessionid");
                // Batch bookkeeping is the same as in fullApkListener and shares the same fields,
                // so only one batch can be tracked at a time.
                if (filePathMap != null) {
                    if (code == 0 && jsonObject.optBoolean("finished")) {
                        SoFixUtils.soNames.remove(filePathMap.get(filePath));
                    } else {
                        allSucceeded = false;
                        finishCode = finishCode != 0 ? finishCode : code;
                        SoFixUtils.soNames.add(filePathMap.get(filePath));
                        Logger2.info("DownloadUtil", "need renew filepath: " + filePath);
                    }
                    if (filename.equals("__DOWNLOAD_END__")) {
                        updateCallback.downloadOver(allSucceeded, finishCode);
                        filePathMap = null;
                        finishCode = 0;
                        allSucceeded = true;
                    }
                    return;
                } else {
                    // A config success returns with no callback; config failure, network loss and
                    // parameter errors are remapped to 16, 99 and 100 before filtering.
                    if ("__DOWNLOAD_CONFIG__".equals(filename) || "__DOWNLOAD_CONFIG__".equals(filePath)) {
                        if (code == 0) { // 是配置 又成功了 就不再次回调
                            return;
                        }
                        code = 16;
                    }

                    if ("__DOWNLOAD_NETWORK_LOST__".equals(filename) || "__DOWNLOAD_NETWORK_LOST__".equals(filePath)) {
                        code = 99;
                    }

                    if ("__DOWNLOAD_PARAM_ERROR__".equals(filename) || "__DOWNLOAD_PARAM_ERROR__".equals(filePath)) {
                        code = 100;
                    }

                    // 公共配置不管；系统消息只处理配置、断网和参数错误
                    if (!UniFixUtils.isEqualsAnyone(filename, "__DOWNLOAD_DNS_RESOLVED__", "__DOWNLOAD_CLEAN_CACHE__",
                            "__DOWNLOAD_END__", "__DOWNLOAD_START__") && (!filename.contains("__DOWNLOAD_")
                            || UniFixUtils.isEqualsAnyone(filename, "__DOWNLOAD_CONFIG__", "__DOWNLOAD_NETWORK_LOST__",
                            "__DOWNLOAD_PARAM_ERROR__"))) {
                        // Only ordinary file events and the three remapped markers reach the diff
                        // completion handler.
                        downloadDiffFinish(code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Entry point: defers to the full APK download when new_apk_address is set. Otherwise it
     * reports UPDATING_APK, posts status 5, builds a one-file diff request, starts it with
     * diffListener and persists the diff name, md5 and size.
     */
    public final void startDiffDownload(final UniFixUpdateStateListener downloadStatusCallback) {
        if (tryStartFullApkDownload(downloadStatusCallback)) {
            return;
        }
        // The first non-null listener is kept; later calls cannot replace it.
        if (stateListener == null && downloadStatusCallback != null) {
            stateListener = downloadStatusCallback;
        }

        // Sent before the request is built, so the listener sees UPDATING_APK even if building the
        // request then throws JSONException.
        notifyUpdateFinish(ShareCallbackCode.UPDATING_APK);

        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(), ShareFunc.getPropStr("post_url_path", ""), 5,
                ShareFunc.getPropInt("new_apk_version_code", 0));
        TimeStatistics.downloadStart(ShareFunc.getPropInt("new_apk_version_code", 0), ShareFunc.getPropStr("new_apk_version_name"));
        try {
            JSONObject json = new JSONObject();
            json.putOpt("methodId", "download");
            json.putOpt("projectid", "unifix");
            // network_limitation 0 means wifi only; any other value, including the default 1,
            // allows cellular.
            json.putOpt("wifionly", ShareFunc.getPropInt("network_limitation", 1) == 0 ? "true" : "false");
            json.putOpt("logopen", Logger2.debugEnabled ? "true" : "false");
            json.putOpt("oversea", "0");
            json.putOpt("downloadid", getTimeSeconds());
            // isCellular == 1 selects the cellular thread count and rate limit keys with default
            // limit 1572864; any other value selects the wifi keys with default 0.
            int netType = NetworkCallbackImpl.isCellular;
            Logger2.info("DownloadUtil", "netType : " + netType);
            String threadNumKey;
            String netLimitKey;
            String netLimitDefaultValue;
            if (netType == 1) {
                threadNumKey = "download_thread_num";
                netLimitKey = "download_net_limit";
                netLimitDefaultValue = "1572864";
            } else {
                threadNumKey = "download_thread_num_wifi";
                netLimitKey = "download_net_limit_wifi";
                netLimitDefaultValue = "0";
            }
            int downloadThreadNum = ShareFunc.getPropInt(threadNumKey, 1);
            String downloadNetLimit = ShareFunc.getPropStr(netLimitKey, netLimitDefaultValue);
            json.putOpt("threadnum", String.valueOf(downloadThreadNum));
            json.putOpt("netlimit", downloadNetLimit);
            json.putOpt("notusecdn", "false");

            JSONArray fileArray = new JSONArray();
            JSONObject fileJson = new JSONObject();
            String download_address = ShareFunc.getPropStr("diff_address", "");
            fileJson.putOpt("targeturl", download_address);//链接地址
            String apkDir = UniFixUtils.getDir(contextRef.get());
            String fileName = ShareFunc.getPropStr("diff_name");
            // Without diff_name, the name is the last path segment of the URL's file part and is
            // stored back; getFile keeps any query, so "/p/patch.zip?v=2" yields "patch.zip?v=2".
            // A malformed URL leaves the name empty.
            if (TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(download_address)) {
                    try {
                        URL submiturl = new URL(download_address);
                        fileName = submiturl.getFile().substring(submiturl.getFile().lastIndexOf(File.separatorChar) + 1);
                        ShareFunc.setPropStr("diff_name", fileName);
                    } catch (MalformedURLException e) {
                        Logger2.error("DownloadUtil", "MalformedURLException downloadDiff: " + e.getMessage());
                    }
                }
            }
            fileJson.putOpt("filepath", apkDir + File.separator + fileName);//路径
            String downloadFileSize = String.valueOf(ShareFunc.getPropInt("diff_size", 0));
            fileJson.putOpt("size", downloadFileSize);//文件大小
            // With diff_size 4000000 the step is 4000000 / 400 = 10000 bytes; a size below 400
            // gives 0, so every increase redraws.
            if (patchActivity != null) {
                patchActivity.progressBar.setMax(100);
                int progressBarTotal = 400;
                progressStep = Integer.parseInt(downloadFileSize) / progressBarTotal;
            }
            String md5 = ShareFunc.getPropStr("diff_md5", ""); // 校验码，目前MD5
            fileJson.putOpt("md5", md5);

            fileArray.put(fileJson);
            json.putOpt("downfile", fileArray);
            Logger2.info("DownloadUtil", "downloadDiff : " + json);
            // If the context is gone nothing is downloaded and nothing is saved, yet UPDATING_APK
            // and status 5 were already sent.
            if (contextRef != null && contextRef.get() != null && downloadProxy != null) {
                Logger2.info("DownloadUtil", "downloadDiff: start download");
                startTime = System.currentTimeMillis();
                lastBytes = 0;
                currentListener = diffListener;
                // The listener goes to ListenerHook before downloadFunc, so it is registered there
                // before the first callback can arrive.
                ListenerHook.injectListener(diffListener);
                downloadProxy.downloadFunc(contextRef.get(), json, diffListener);
                //把补丁信息保存本地，以便下次继续
                ConfigStore.save(apkDir, "diff_name", (Object) fileName);
                ConfigStore.save(apkDir, "diff_md5", (Object) md5);
                ConfigStore.save(apkDir, "diff_size", (Object) downloadFileSize);
            }
        } catch (JSONException e) {
            Logger2.error("DownloadUtil", "downloadDiff JSONException : " + e.getMessage());
        }
    }

    /**
     * Builds and starts a one-file full APK request with fullApkListener. The apk_* properties
     * form the default file, and the new_apk_* properties replace its url, md5, path and size when
     * new_apk_address is set.
     */
    public final void startFullApkDownload(final UniFixUpdateStateListener downloadStatusCallback) {
        if (stateListener == null && downloadStatusCallback != null) {
            stateListener = downloadStatusCallback;
        }

        notifyUpdateFinish(ShareCallbackCode.UPDATING_APK);

        PostRequestHelper.getInstance().sendPostRequest(contextRef.get(), ShareFunc.getPropStr("post_url_path", ""), 5,
                ShareFunc.getPropInt("new_apk_version_code", 0));
        // Timing uses the new_full_apk_* version keys, while the posted status 5 uses
        // new_apk_version_code.
        TimeStatistics.downloadStart(ShareFunc.getPropInt("new_full_apk_version_code", 0), ShareFunc.getPropStr("new_full_apk_version_name"));
        try {
            JSONObject json = new JSONObject();
            json.putOpt("methodId", "download");
            // projectid comes from ShareHotfixConfig with default "unifix" and is forced back to
            // "unifix" when new_apk_address is set.
            json.putOpt("projectid", ShareHotfixConfig.get("projectid", "unifix"));
            json.putOpt("wifionly", ShareFunc.getPropInt("network_limitation", 1) == 0 ? "true" : "false");
            json.putOpt("logopen", Logger2.debugEnabled ? "true" : "false");
            json.putOpt("oversea", "0");
            json.putOpt("downloadid", getTimeSeconds());
            int netType = NetworkCallbackImpl.isCellular;
            Logger2.info("DownloadUtil", "netType : " + netType);
            String threadNumKey;
            String netLimitKey;
            String netLimitDefaultValue;
            if (netType == 1) {
                threadNumKey = "download_thread_num";
                netLimitKey = "download_net_limit";
                netLimitDefaultValue = "1572864";
            } else {
                threadNumKey = "download_thread_num_wifi";
                netLimitKey = "download_net_limit_wifi";
                netLimitDefaultValue = "0";
            }
            int downloadThreadNum = ShareFunc.getPropInt(threadNumKey, 1);
            String downloadNetLimit = ShareFunc.getPropStr(netLimitKey, netLimitDefaultValue);
            // Unlike the diff request, threadnum is put here as a number rather than a string.
            json.putOpt("threadnum", downloadThreadNum);
            json.putOpt("netlimit", downloadNetLimit);
            json.putOpt("notusecdn", "false");

            JSONArray fileArray = new JSONArray();
            JSONObject fileJson = new JSONObject();
            String download_address = ShareFunc.getPropStr("apk_download_address", "");
            fileJson.putOpt("targeturl", download_address);//链接地址
            String apkDir = UniFixUtils.getDir(contextRef.get());
            String fileName = ShareFunc.getPropStr("apk_name", "");
            if (TextUtils.isEmpty(fileName)) {
                try {
                    URL submiturl = new URL(download_address);
                    // getPath excludes the query, so "/p/game.apk?v=2" yields "game.apk"; a
                    // malformed URL leaves the name empty and still stores nothing.
                    fileName = submiturl.getPath().substring(submiturl.getPath().lastIndexOf(File.separatorChar) + 1);
                    ShareFunc.setPropStr("apk_name", fileName);
                } catch (MalformedURLException e) {
                    Logger2.error("DownloadUtil", "MalformedURLException downloadDiff: " + e.getMessage());
                }
            }

            String md5 = ShareFunc.getPropStr("apk_md5", ""); // 校验码，目前MD5
            fileJson.putOpt("md5", md5);
            // The default file goes into a subdirectory named from the md5 hash, so different APK
            // builds do not overwrite each other.
            fileJson.putOpt("filepath", apkDir + File.separator + UniFixUtils.getHashHex(md5) + File.separator + fileName);//路径

            String downloadFileSize = String.valueOf(ShareFunc.getPropInt("apk_size", 0));
            fileJson.putOpt("size", downloadFileSize);//文件大小

            String new_apk_address = ShareFunc.getPropStr("new_apk_address", "");
            // The new-APK override keeps the rest of the request but writes into
            // UniFixUtils.getNewApkDir instead of the hashed subdirectory.
            if (!TextUtils.isEmpty(new_apk_address)) {
                json.putOpt("projectid", "unifix");
                fileJson.putOpt("targeturl", new_apk_address);//链接地址

                String new_apk_name = ShareFunc.getPropStr("new_apk_name", "");
                fileJson.putOpt("md5", ShareFunc.getPropStr("new_apk_md5", ""));

                fileJson.putOpt("filepath", UniFixUtils.getNewApkDir(contextRef.get()) + File.separator + new_apk_name);//路径
                fileJson.putOpt("size", String.valueOf(ShareFunc.getPropInt("new_apk_size", 0)));//文件大小
            }

            // The step is derived from apk_size even when the new_apk_size override applies; an
            // apk_size of 0 gives a step of 0.
            if (patchActivity != null) {
                patchActivity.progressBar.setMax(100);
                int progressBarTotal = 400;
                progressStep = Integer.parseInt(downloadFileSize) / progressBarTotal;
            }

            fileArray.put(fileJson);
            json.putOpt("downfile", fileArray);
            Logger2.info("DownloadUtil", "downloadFullApk : " + json);
            // Unlike the diff path, nothing is persisted for resuming after the full download
            // starts.
            if (contextRef != null && contextRef.get() != null && downloadProxy != null) {
                Logger2.info("DownloadUtil", "downloadFullApk: start download");
                startTime = System.currentTimeMillis();
                lastBytes = 0;
                currentListener = fullApkListener;
                ListenerHook.injectListener(fullApkListener);
                downloadProxy.downloadFunc(contextRef.get(), json, fullApkListener);
            }
        } catch (JSONException e) {
            Logger2.error("DownloadUtil", "downloadDiff JSONException : " + e.getMessage());
        }
    }
}

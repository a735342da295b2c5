/*
 * Shows a full-screen progress screen while an app update is fetched and applied, and drives the
 * later stages from one Handler. onCreate picks the route from the uncontrollable_ver_force extra
 * (a diff download, a native-library fix through SoFixManager, or a full APK download) and wires
 * ProgressUtil to the layout. UpdateHandler gets numbered messages on the main thread. The
 * diff-check, patch, match and split result messages each start the next step on the shared
 * UniFixHandlerThread or fall back to handlePatchFailure, while timer messages nudge the bar
 * forward. Outcomes are stored with ConfigStore and reported with PostRequestHelper.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.downunifix.listener.DownloadListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.ApkChannelReader;
import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.ConfirmDialog;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ProgressUtil;
import com.netease.ntunisdk.unifix.util.ResourceUtil;
import com.netease.ntunisdk.unifix.util.SoFixManager;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.UniFixDownloadManager;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.view.UniFixProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the progress-bar listener, so onProgressChange sees every bar update and
 * can stop the patch ticker. The timer, timerTask and progressTag fields are written by
 * UpdateHandler and read here, so both sides share one ticker.
 */
public class UniFixPatchActivity extends Activity implements UFProgressBarListener {
    public TextView progressText;
    public UniFixProgressBar progressBar;
    public UpdateHandler updateHandler;
    public TextView progressBarTextView;
    /**
     * At most one timer and task pair is live. scheduleProgressTimer cancels the old pair before
     * creating a new one, the 4002 and 6002 branches cancel it on a result, and onDestroy cancels
     * it last.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set to "diffTag" by 3000 and 5000 messages and to "patchTag" by ticker steps. Only
     * "patchTag" lets onProgressChange stop the ticker near the end of the bar.
     */
    private String progressTag;
    private LinearLayout progressBarTextLayout;
    public ImageView imageView;
    /**
     * Static so that UpdateHandler's static helpers and new download managers can reach it. It is
     * never assigned in this class, and when it is null notifyUpdateFinished only logs an error.
     */
    public static UniFixUpdateStateListener updateStateListener = null;
    /**
     * Built in onCreate before UpdateHandler, because the handler copies this reference in its
     * constructor.
     */
    public ProgressUtil progressUtil;


    /**
     * Main-thread handler for progress ticks and stage results. It is also the SoFixManager result
     * listener, so native-library fix outcomes arrive in onResult.
     */
    public static final class UpdateHandler extends Handler implements SoFixManager.OnSoFixResultListener {
        /**
         * Last status text shown. Branches load it from resources just before handing it to
         * progressUtil.
         */
        String statusMessage;
        private WeakReference<UniFixPatchActivity> activityRef;
        private UniFixProgressBar progressBar;
        UniFixPatchActivity activity;
        private ConfirmDialog matchFailDialog;
        ProgressUtil progressUtil;
        /**
         * 0 by default and set to 1 only in the 5002 overlay branch. With 1, a later so-fix
         * success goes to overlay install and a retry reuses the full APK path.
         */
        private int soFixMode;
        private ConfirmDialog alertDialog;

        /**
         * Must run after the activity's progressBar and progressUtil are set, since both are
         * copied once here. A later reassignment on the activity is not seen by this handler.
         */
        UpdateHandler(UniFixPatchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.progressBar = this.activityRef.get().progressBar;
            this.activity = this.activityRef.get();
            this.progressUtil = activity.progressUtil;
        }

        /**
         * Cancels any running ticker first, so only one ticker posts at a time. It then posts the
         * given what at once and repeatedly, with the period taken from message.arg1 and floored
         * at one second: arg1 500 gives 1000 ms, and arg1 1500 gives 1500 ms. Ticks go to
         * activity.updateHandler, so they come back through handleMessage on the main thread.
         */
        private void scheduleProgressTimer(Message message, final int what) {
            Logger2.info("UniFixPatchActivity", "timerChangeProgressBar...");
            if (this.activity.timer != null) {
                this.activity.timer.cancel();
            }
            if (this.activity.timerTask != null) {
                this.activity.timerTask.cancel();
            }
            this.activity.timer = new Timer();
            this.activity.timerTask = new TimerTask() {
                public final void run() {
                    activity.updateHandler.sendEmptyMessage(what);
                }
            };
            this.activity.timer.schedule(this.activity.timerTask, 0L, Math.max(1000, message.arg1));
        }

        /**
         * Called from the dex optimizer callbacks, which run on the optimizer's own thread, so all
         * work is posted with runOnUiThread. Optimization success and failure both lead here.
         * Status 1 is stored and reported, and the cached config string is written to
         * unifixApkConfig.info. Then the app restarts, or, when is_so_fix_flag is 1, a
         * native-library fix pass starts with dir as its first argument.
         */
        private void handlerDex2OatSucOrFail(final String dir) {
            Logger2.info("UniFixPatchActivity", "handlerDex2OatSucOrFail...");
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfigStore.put(dir, "unifix_status", 1);
                    PostRequestHelper.getInstance().sendPostRequest(activity,
                            ShareFunc.getPropStr("post_url_path", ""),
                            1,
                            ShareFunc.getPropInt("new_apk_version_code", 0)
                    );

                    int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
                    Logger2.info("UniFixPatchActivity", "isSoFixFlag: " + isSoFixFlag);
                    statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_split_success");
                    String splitSuccessWait = ResourceUtil.getString(activity, "unifix_ufActivity_split_success_wait");

                    progressUtil.setProgress(progressUtil.maxProgress);
                    // With is_so_fix_flag 1 the "wait" text is shown, because a so-fix pass
                    // follows instead of a restart.
                    String message = isSoFixFlag != 1 ? statusMessage : splitSuccessWait;
                    progressUtil.setStatusText(message);

                    // 更新缓存
                    ConfigStore.writeInfo(dir, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));

                    if (isSoFixFlag != 1) {
                        //  重启应用
                        UniFixUtils.restartApplication(activity);
                        return;
                    }

                    // startPatchTask resets the bar to 0 and hands off to SoFixManager, whose
                    // result comes back through onResult.
                    startPatchTask(dir, null);
                }
            });
        }

        /**
         * Adds a random step between i and 2i-1 (nextInt(i) + i): i=2 gives 2 or 3, and i=10 gives
         * 10 to 19. i must be positive or nextInt throws. Setting progressTag to "patchTag" lets
         * onProgressChange cancel the ticker once the bar nears its end.
         */
        private void advanceProgressBar(int i) {
            Logger2.info("UniFixPatchActivity", "changeProgressBar...");
            int randomInt = new Random().nextInt(i) + i;
            activity.progressTag = "patchTag";
            this.progressUtil.advanceProgress(randomInt);
        }

        /**
         * Static so the so-fix result path can call it with the activity directly. It records
         * status 1, reports it with the new version code, and hands the directory to UniFixBase's
         * forced overlay install.
         */
        private static void finishWithOverlayInstall(String dir, Activity activity) {
            ConfigStore.put(dir, "unifix_status", 1);
            PostRequestHelper.getInstance().sendPostRequest(activity, ShareFunc.getPropStr("post_url_path", ""), 1, ShareFunc.getPropInt("new_apk_version_code", 0));
            UniFixBase.getInstance().handlerOverlayInstallApkForce(dir, activity);
        }

        /**
         * Forwards the code to the shared static listener with a null second argument. With no
         * listener set, the result is only logged, so callers need no null check of their own.
         */
        public static void notifyUpdateFinished(int code) {
            if (updateStateListener != null) {
                updateStateListener.onUniFixUpdateFinish(code, null);
            } else {
                Logger2.error("UniFixPatchActivity", "uniFixUpdateStateListener null");
            }
        }

        /**
         * Common failure exit for patch, match, CPS write and split. It deletes the folder named
         * by the hash of the new APK's MD5 (prop new_apk_md5) under dir. When fault_tolerance is 0 or missing,
         * IS_RETRY_PATCH is set to 1 so the next start retries the patch. The update query flag is
         * then cleared and the app exits.
         */
        private void handlePatchFailure(String dir) {
            Logger2.info("UniFixPatchActivity", "patchAndMatchFail dir : " + dir);
            // The folder name is computed from new_apk_md5 on each use. A failed delete is only
            // logged, and the failure handling goes on.
            boolean deleteNewApkDir = ConfigStore.deleteDir(dir + File.separator + UniFixUtils.getHashHex(ShareFunc.getPropStr("new_apk_md5")));
            if (deleteNewApkDir) {
                Logger2.info("UniFixPatchActivity", "patchAndMatchFail: delete " + UniFixUtils.getHashHex(ShareFunc.getPropStr("new_apk_md5")) + " dir success");
            } else {
                Logger2.error("UniFixPatchActivity", "patchAndMatchFail: delete" + UniFixUtils.getHashHex(ShareFunc.getPropStr("new_apk_md5")) + "dir fail, execute delete on exit");
            }
            String jsonStr = ShareFunc.getPropStr("config_info_str", "");
            int faultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", jsonStr, 0);
            Logger2.info("UniFixPatchActivity", "patchAndMatchFail faultTolerance = " + faultTolerance);
            // The default of 0 means a missing fault_tolerance key also sets the retry mark.
            if (faultTolerance == 0) {
                ConfigStore.put(dir, "IS_RETRY_PATCH", 1);
            }
            UniFixBase.postAndWriteOtherInfo(dir, activity);
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            UniFixBase.getInstance().exitApp(activity);
        }

        /**
         * Runs from the match-fail dialog. code is the fault_tolerance value, and downloadAgain is
         * true for the positive button. Positive shows the downloading label and restarts the diff
         * download with a fresh UniFixDownloadManager. Negative with code 1 closes this screen,
         * clears IS_EXECUTE_QUERY_UPDATE and reports UPDATE_FINISHED. Any other code exits the
         * app.
         */
        private void handleDownloadResult(int code, boolean downloadAgain) {
            if (downloadAgain) {
                String progressBarText = ResourceUtil.getString(activity, "unifix_progress_bar_info_downloading");
                this.progressUtil.setStatusText(progressBarText);
                new UniFixDownloadManager(activity).startDiffDownload(updateStateListener);
                return;
            }
            if (code == 1) {
                this.activity.finish();
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
            } else {
                UniFixBase.getInstance().exitApp(activity);
            }
        }

        /**
         * Resets the bar and starts the native-library fix with this handler as the result
         * listener, so the outcome arrives in onResult. Callers pass dir, a full APK path, or two
         * nulls, depending on the stage.
         */
        public final void startPatchTask(String newApk, String newApkPath) {
            this.progressUtil.setProgress(0);
            new SoFixManager(this.activityRef.get()).startSoFixLink(newApk, newApkPath, this, updateStateListener);
        }

        @Override
        public final void onResult(boolean result, int resultErrorCode) {
            // The result is copied to finals for the Runnable and handled on the main thread,
            // because the dialog and progress views below touch the UI.
            final boolean success = result;
            final int errorCode = resultErrorCode;

            this.activityRef.get().runOnUiThread(new Runnable() {
                // Acts on the retry dialog. retry true restarts the fix, with the full APK path
                // when soFixMode is 1. Otherwise, when both tolerances are nonzero, the screen
                // closes, the new so version is saved under so_fix_tolerance_version_code and
                // UPDATE_FINISHED is reported. If either tolerance is 0, the app exits.
                private void handleSoFixResult(int soFaultTolerance, int fullFaultTolerance, boolean retry) {
                    if (retry) {
                        if (soFixMode == 1) {
                            String fullPackageName = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                            startPatchTask(null, fullPackageName);
                        } else {
                            startPatchTask(null, null);
                        }
                    } else if (soFaultTolerance != 0 && fullFaultTolerance != 0) {
                        activity.finish();
                        int tempSoVersion = ShareFunc.getPropInt("new_so_version_code", 0);
                        SoFixUtils.updateUniFixReadySoConfigInfo(activity, "so_fix_tolerance_version_code", tempSoVersion);
                        notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
                    } else {
                        UniFixBase.getInstance().exitApp(activity);
                    }

                }

                public final void run() {
                    // On success the bar fills to 100. The app then goes to overlay install when
                    // soFixMode is 1 (set on the 5002 overlay route), and restarts otherwise.
                    if (success) {
                        SoFixUtils.showSoPromptNotification(activityRef.get());
                        statusMessage = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_complete");
                        progressUtil.setProgress(100);
                        progressUtil.setStatusText(statusMessage);
                        if (soFixMode == 1) {
                            String dir = UniFixUtils.getDir(activity);
                            finishWithOverlayInstall(dir, activity);

                        } else {
                            UniFixUtils.restartApplication(activity);
                        }

                    } else {
                        String failedMessage = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_because_of");
                        // Error codes are grouped by thousands to pick the reason text. For
                        // example, 10500 / 1000 = 10 adds the rom_not_enough text, and 12003 gives
                        // 12 and the download_error text. Anything outside 10 to 13, including
                        // codes below 1000, gets the unknown text.
                        switch (errorCode / 1000) {
                            case 10:
                                failedMessage = failedMessage + ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_rom_not_enough");
                                break;
                            case 11:
                                failedMessage = failedMessage + ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_parse_error");
                                break;
                            case 12:
                                failedMessage = failedMessage + ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_download_error");
                                break;
                            case 13:
                                failedMessage = failedMessage + ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_fix_error");
                                break;
                            default:
                                failedMessage = failedMessage + ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_update_failed_unknown");
                                break;
                        }
                        String message = failedMessage + ResourceUtil.getString(activity, "unifix_ufActivity_so_fix_update_failed");
                        String title = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                        String positiveText = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_retry_download");

                        // so_fault_tolerance defaults to 2 when unset. The full-package tolerance
                        // stays 2 unless config_info_str has a nonzero diff_size, in which case
                        // its fault_tolerance (default 2) is used. Example: diff_size 0 gives 2,
                        // while diff_size 5000 with fault_tolerance 0 gives 0, which turns the
                        // negative button into an exit.
                        int soFaultTolerance = ShareFunc.getPropInt("so_fault_tolerance", 2);
                        int fullFaultTolerance = 2;

                        int fullSize = VerifyInfoUtils.getIntAttribute("diff_size", ShareFunc.getPropStr("config_info_str", ""), 0);
                        if (fullSize != 0) {
                            fullFaultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 2);
                        }

                        Logger2.info("UniFixPatchActivity", "  faultTolerance: " + soFaultTolerance + "  fullFaultTolerance: " + fullFaultTolerance);
                        // The negative label matches what handleSoFixResult will do: "next
                        // download" only when both tolerances are nonzero, and "exit" otherwise.
                        String negativeText = soFaultTolerance != 0 && fullFaultTolerance != 0 ? ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_next_download") : ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");

                        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder();
                        builder.title = title;
                        builder.message = message;
                        builder.negativeText = negativeText;
                        builder.positiveText = positiveText;

                        final int finalSoFaultTolerance = soFaultTolerance;
                        final int finalFullFaultTolerance = fullFaultTolerance;

                        // The dialog passes true for the retry button, and that value goes
                        // straight in as retry. The dialog is kept in a field so onDestroy can
                        // dismiss it.
                        alertDialog = new ConfirmDialog(activityRef.get(), builder, positive -> handleSoFixResult(finalSoFaultTolerance, finalFullFaultTolerance, positive));
                        alertDialog.show();

                    }
                }
            });
        }

        @Override
        public final void handleMessage(Message message) {
            Logger2.info("UniFixPatchActivity", "FHandler handleMessage...");

            switch (message.what) {
                case 3000:
                case 5000:
                    int randomNumber = message.arg1;
                    activity.progressTag = "diffTag";
                    this.progressUtil.advanceProgress(randomNumber);
                    break;
                case 4001:
                    scheduleProgressTimer(message, 4000);
                    break;
                case 4000:
                    advanceProgressBar(2);
                    break;
                case 4002: {
                    Logger2.info("UniFixPatchActivity", "matchUniFix...");
                    // The ticker started by 4001 is stopped first, so no more random steps land
                    // after the result.
                    if (this.activity.timer != null) {
                        this.activity.timer.cancel();
                    }
                    if (this.activity.timerTask != null) {
                        this.activity.timerTask.cancel();
                    }
                    if (this.activity == null) {
                        Logger2.error("UniFixPatchActivity", "patchApkFinish: context instance is null");
                    }
                    boolean isPatchSuccess = message.getData().getBoolean("isPatchSuccess");
                    Logger2.info("UniFixPatchActivity", "patchApkFinish: isPatchSuccess = " + isPatchSuccess);
                    String dir = UniFixUtils.getDir(activity);
                    // The diff file is deleted on both success and failure of the patch, and a
                    // failed delete is only logged.
                    if (ConfigStore.delete(new File(dir, ShareFunc.getPropStr("diff_name", "")))) {
                        Logger2.info("UniFixPatchActivity", "patchApkFinish: delete diff file success");
                    } else {
                        Logger2.error("UniFixPatchActivity", "patchApkFinish: delete diff file fail, execute delete on exit");
                    }
                    // Success needs both the flag and a non-empty new_apk_md5, since that hash is
                    // what matchApk is given. Otherwise handlePatchFailure cleans up and exits.
                    if (isPatchSuccess && !TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5"))) {
                        statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_synthesis_of_success");
                        this.progressUtil.setProgress(this.progressUtil.maxProgress);
                        this.progressUtil.setStatusText(statusMessage);

                        // The shared worker is created lazily, given this handler for UI results,
                        // started, and given its worker handler before the job is queued. The 3002
                        // and 5002 branches repeat this order.
                        if (UniFixBase.mUniFixHandlerThread == null) {
                            UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                        }
                        UniFixBase.mUniFixHandlerThread.setUiHandler(this.activity.updateHandler);
                        UniFixBase.mUniFixHandlerThread.start();
                        UniFixBase.mUniFixHandlerThread.initWorkerHandler();
                        UniFixBase.mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"),
                                UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));

                        // The bar resets to 0 with the matching label, so the next stage's
                        // progress starts from empty.
                        statusMessage = ResourceUtil.getString(activity, "unifix_progress_bar_info_file_matching");
                        this.progressUtil.setProgress(0);
                        this.progressUtil.setStatusText(statusMessage);
                        return;
                    }
                    handlePatchFailure(dir);
                    break;
                }
                case 3002:
                    Logger2.info("UniFixPatchActivity", "matchDiffFinish...");
                    if (this.activity == null) {
                        Logger2.error("UniFixPatchActivity", "matchDiffFinish: context instance is null");
                    }
                    boolean isEqualsDiffMd5 = message.getData().getBoolean("isEqualsDiffMd5");
                    Logger2.info("UniFixPatchActivity", "matchDiffFinish: isEqualsDiffMd5 = " + isEqualsDiffMd5);
                    final String dirPath = UniFixUtils.getDir(activity);
                    // On a match, status 0 is stored and reported. patchApk is then given the diff
                    // file named by diff_name inside dir.
                    if (isEqualsDiffMd5) {
                        ConfigStore.put(dirPath, "unifix_status", 0);
                        PostRequestHelper.getInstance().sendPostRequest(
                                activity,
                                ShareFunc.getPropStr("post_url_path", ""),
                                0,
                                ShareFunc.getPropInt("new_apk_version_code", 0)
                        );
                        statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_check_success");

                        if (this.progressUtil == null) {
                            Logger2.error("UniFixPatchActivity", "showProgressUtil is null");
                        }
                        this.progressUtil.setProgress(this.progressUtil.maxProgress);
                        this.progressUtil.setStatusText(statusMessage);

                        if (UniFixBase.mUniFixHandlerThread == null) {
                            UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                        }
                        UniFixBase.mUniFixHandlerThread.setUiHandler(this.activity.updateHandler);
                        UniFixBase.mUniFixHandlerThread.start();
                        UniFixBase.mUniFixHandlerThread.initWorkerHandler();
                        UniFixBase.mUniFixHandlerThread.patchApk(activity, dirPath + File.separator + ShareFunc.getPropStr("diff_name"));

                        statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_synthesis_of_file");
                        this.progressUtil.setProgress(0);
                        this.progressUtil.setStatusText(statusMessage);
                    } else {
                        // On a mismatch, diff_download_code is set to 101, status 4 is stored,
                        // reports 4 and 7 are sent, and the diff file is deleted before the user
                        // is asked.
                        ShareFunc.setPropInt("diff_download_code", 101);
                        ConfigStore.put(dirPath, "unifix_status", 4);
                        // 补丁校验失败上报挂掉情况,并删除补丁数据
                        PostRequestHelper.getInstance().sendPostRequest(
                                activity,
                                ShareFunc.getPropStr("post_url_path", ""),
                                4,
                                ShareFunc.getPropInt("new_apk_version_code", 0)
                        );
                        PostRequestHelper.getInstance().sendPostRequest(
                                activity,
                                ShareFunc.getPropStr("post_url_path", ""),
                                7,
                                ShareFunc.getPropInt("new_apk_version_code", 0)
                        );
                        boolean deleteDiffFile = ConfigStore.delete(new File(dirPath, ShareFunc.getPropStr("diff_name", "")));
                        if (deleteDiffFile) {
                            Logger2.info("UniFixPatchActivity", "matchDiffFinish: delete diff file success");
                        } else {
                            Logger2.error("UniFixPatchActivity", "matchDiffFinish: delete diff file fail, execute deleteOnExit");
                        }

                        Logger2.info("UniFixPatchActivity", "downloadDiffFinish: 补丁校验错误");
                        String matchFailedText = ResourceUtil.getString(activity, "unifix_progress_bar_info_file_match_failed");
                        this.progressUtil.setStatusText(matchFailedText);
                        String message_where = ResourceUtil.getString(activity, "unifix_progress_bar_info_file_match_failed");
                        String title = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
                        String positiveText = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_retry_download");

                        // fault_tolerance defaults to 0 here. Only the value 1 offers "next
                        // download" and lets handleDownloadResult continue the app; every other
                        // value makes the negative button exit.
                        int faultTolerance = VerifyInfoUtils.getIntAttribute("fault_tolerance", ShareFunc.getPropStr("config_info_str", ""), 0);

                        String negativeText;
                        if (faultTolerance == 1) {
                            negativeText = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_next_download");
                        } else {
                            negativeText = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");
                        }

                        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder();
                        builder.title = title;
                        builder.message = message_where;
                        builder.positiveText = positiveText;
                        builder.negativeText = negativeText;

                        final int finalFaultTolerance = faultTolerance;
                        // The dialog is kept in a field so onDestroy can dismiss it if the screen
                        // goes away first.
                        matchFailDialog = new ConfirmDialog(activity, builder, isPositiveButtonClick -> handleDownloadResult(finalFaultTolerance, isPositiveButtonClick));
                        matchFailDialog.show();

                    }
                    break;
                case 6001:
                    scheduleProgressTimer(message, 6000);
                    break;
                case 6000:
                    advanceProgressBar(10);
                    break;

                case 5002: {
                    Logger2.info("UniFixPatchActivity", "matchApkFinish...");
                    if (this.activity == null) {
                        Logger2.error("UniFixPatchActivity", "matchApkFinish: context instance is null");
                    }
                    boolean isEqualsApkMd5 = message.getData().getBoolean("isEqualsApkMd5");
                    Logger2.info("UniFixPatchActivity", "matchApkFinish: isEqualsApkMd5 = " + isEqualsApkMd5);
                    String dir = UniFixUtils.getDir(activity);
                    String newApkDir = UniFixUtils.getNewApkDir(activity);
                    final String newApkPathFull = newApkDir + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                    if (isEqualsApkMd5) {
                        statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_check_success");
                        this.progressUtil.setProgress(this.progressUtil.maxProgress);
                        this.progressUtil.setStatusText(statusMessage);
                        // The channel is written only when is_cps_apk is 1 and cps_channel is
                        // non-empty. An IOException while writing counts as a patch failure and
                        // ends this branch.
                        String cps = ShareFunc.getPropStr("cps_channel", "");
                        int isCps = ShareFunc.getPropInt("is_cps_apk", 0);
                        if (isCps == 1 && !TextUtils.isEmpty(cps)) {
                            try {
                                ApkChannelReader.writeChannel(new File(newApkPathFull), cps);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger2.error("UniFixPatchActivity", "matchApkFinish cps IOException : " + e.getMessage());
                                handlePatchFailure(dir);
                                return;
                            }
                        }

                        // Either overlay flag takes the install route. Success is reported first.
                        // When is_so_fix_flag is 1, a so-fix pass runs with soFixMode 1 and the
                        // full APK path; otherwise install starts at once. Both paths return
                        // before the split below.
                        if (ShareFunc.getPropInt("overlay_installation", 0) != 0 || ShareFunc.getPropInt("is_overlay_update", 0) != 0) {
                            UniFixPatchActivity.UpdateHandler.notifyUpdateFinished(ShareCallbackCode.UPDATE_SUCCESS_APK);

                            int isSoFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
                            Logger2.info("UniFixPatchActivity", "isSoFixFlag: " + isSoFlag);
                            if (isSoFlag == 1) {

                                this.soFixMode = 1;
                                String fullApkPath = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", "");
                                startPatchTask(null, fullApkPath);
                                return;
                            } else {
                                finishWithOverlayInstall(dir, activity);
                                return;
                            }
                        }

                        if (UniFixBase.mUniFixHandlerThread == null) {
                            UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                        }
                        UniFixBase.mUniFixHandlerThread.setUiHandler(this.activity.updateHandler);
                        UniFixBase.mUniFixHandlerThread.start();
                        UniFixBase.mUniFixHandlerThread.initWorkerHandler();
                        // Without overlay flags, the new APK is split into newApkDir. The 6002
                        // branch reads a split result from arg1.
                        UniFixBase.mUniFixHandlerThread.splitApk(activity, newApkPathFull, newApkDir);
                        statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_split_file");
                        this.progressUtil.setProgress(0);
                        this.progressUtil.setStatusText(statusMessage);

                    } else {
                        handlePatchFailure(dir);
                    }
                    break;
                }
                case 6002: {
                    Logger2.info("UniFixPatchActivity", "splitApkFinish: ");
                    // Stops the ticker started by 6001 before the result is handled.
                    if (this.activity.timer != null) {
                        this.activity.timer.cancel();
                    }
                    if (this.activity.timerTask != null) {
                        this.activity.timerTask.cancel();
                    }

                    if (activity == null) {
                        Logger2.error("UniFixPatchActivity", "splitApkFinish: context instance is null");
                    }
                    // arg1 0 means the split succeeded, and any other value takes the failure
                    // path.
                    int result = message.arg1;
                    final String dir = UniFixUtils.getDir(this.activity);
                    //分包成功
                    if (result == 0) {
                        UniFixUtils.callbackPatchEvent(2, ShareFunc.getPropInt("new_apk_version_code", 1), ShareFunc.getPropStr("new_apk_version_name"), true);
                        // 在子线程中进行 dex2oat 优化
                        Thread optimizeThread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // 创建存储优化后的文件目录
                                    String newApkPath = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name");
                                    File apkFile = new File(newApkPath);
                                    // Optimized output goes into an optimize_dex folder under the
                                    // app's files directory, which is created if it is missing.
                                    String outputFile = activity.getFilesDir().getAbsolutePath() + File.separator + "optimize_dex";
                                    File outputFileFolder = new File(outputFile);
                                    if (!outputFileFolder.exists()) {
                                        outputFileFolder.mkdirs();
                                    }

                                    DexOptimizer.optimizeDex(activity, apkFile, outputFileFolder, new DexOptimizer.OptimizeCallback() {
                                        long startTime;

                                        @Override
                                        public void onStart(File originalFile) {
                                            startTime = System.currentTimeMillis();
                                            Logger2.info("UniFixPatchActivity", "onStart : start to parallel optimize dex | size : " + originalFile.getPath() + " | " + originalFile.length());
                                        }

                                        @Override
                                        public void onSuccess(File originalFile, File optimizedFile) {
                                            Logger2.info("UniFixPatchActivity", "success to parallel optimize dex | opt file | opt file size | use time : " + originalFile.getPath() + " | " + optimizedFile.getPath() + " | " + optimizedFile.length() + " | " + (System.currentTimeMillis() - startTime));
                                            // After a success, every other file in the output
                                            // folder is removed and only the new optimized file is
                                            // kept, so earlier outputs do not pile up. The path
                                            // check keeps this from running on any other folder.
                                            if (optimizedFile.getPath().contains("optimize_dex")) {
                                                String fileName = optimizedFile.getName();
                                                Logger2.info("UniFixPatchActivity", "onSuccess fileName : " + fileName);
                                                List<String> ignoreOptimizedFileNames = new ArrayList<>();
                                                ignoreOptimizedFileNames.add(fileName);
                                                ConfigStore.removeFiles(optimizedFile.getParent(), ignoreOptimizedFileNames);
                                            }
                                            // Success reports UPDATE_SUCCESS_APK before going on.
                                            // onFail skips that report but still calls
                                            // handlerDex2OatSucOrFail, so an unoptimized APK still
                                            // goes ahead.
                                            notifyUpdateFinished(ShareCallbackCode.UPDATE_SUCCESS_APK);
                                            handlerDex2OatSucOrFail(dir);
                                        }

                                        @Override
                                        public void onFail(File originalFile) {
                                            Logger2.info("UniFixPatchActivity", "fail to parallel optimize dex |  use time : " + originalFile.getPath() + " | " + (System.currentTimeMillis() - startTime));
                                            handlerDex2OatSucOrFail(dir);
                                        }
                                    });
                                } catch (Exception e) {
                                    // An exception around the optimizer call only reports
                                    // UPDATE_FINISHED; handlerDex2OatSucOrFail is not reached on
                                    // this path.
                                    e.printStackTrace();
                                    Logger2.error("UniFixPatchActivity", "splitApkFinish startDex2Oat IOException : " + e.getMessage());
                                    notifyUpdateFinished(ShareCallbackCode.UPDATE_FINISHED);
                                }
                            }
                        });
                        optimizeThread.start();

                    } else {
                        // Split failure fills the bar with the fail text and then goes through
                        // handlePatchFailure.
                        statusMessage = ResourceUtil.getString(activity, "unifix_ufActivity_split_fail");
                        this.progressUtil.setProgress(this.progressUtil.maxProgress);
                        this.progressUtil.setStatusText(statusMessage);
                        handlePatchFailure(dir);
                    }
                    break;
                }
                default:
                    // Unknown what codes are logged and ignored.
                    Logger2.info("UniFixPatchActivity", "Not the right message");
                    break;
            }
        }

    }

    /**
     * Sets up the window, layout and progress parts, then starts the route chosen by the launch
     * intent.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Full screen without a title bar. On API 21 and above, content draws under a transparent
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏颜色为全透明
            window.setStatusBarColor(0);
        }

        // 让view能够进入刘海区
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            // The cutout field is reached by reflection, so the code still runs on SDK levels
            // where it does not exist. Any error is swallowed, and the default layout mode stays.
            Field layoutInDisplayCutoutMode = lp.getClass().getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode.setInt(lp, 1);
            window.setAttributes(lp);
        } catch (Throwable t) {

        }

        // Force-update mode is on for this screen's lifetime and turned off again in onDestroy.
        SoFixUtils.setForceUpdate(true);
        setContentView(ResourceUtil.getResId(this, "unifix_patch_activity", "layout"));
        Logger2.info("UniFixPatchActivity", "init...");
        Resources res = getResources();
        // If the asset cannot be loaded, loadAssetBitmap returns null and the drawable has no
        // bitmap.
        BitmapDrawable resBitmapDrawable = new BitmapDrawable(res, loadAssetBitmap("unifix_background_picture.png"));
        imageView = findViewById(ResourceUtil.getResId(this, "unifixImageView", "id"));
        // 进度条布局
        progressBarTextLayout = findViewById(ResourceUtil.getResId(this, "progressBarTextLayout", "id"));
        // 自定义进度条
        progressBar = findViewById(ResourceUtil.getResId(this, "numberProgressBar", "id"));
        // The bar runs from 0 to 100, and this activity listens to it so it can stop the patch
        // ticker.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setOnProgressBarListener(this);
        progressBarTextView = findViewById(ResourceUtil.getResId(this, "progressBarTextView", "id"));
        String downloadingLabel = ResourceUtil.getString(this, "unifix_progress_bar_info_downloading");
        progressBarTextView.setText(downloadingLabel);

        // 进度条文字
        progressText = findViewById(ResourceUtil.getResId(this, "progressText", "id"));
        String progressText_00 = ResourceUtil.getString(this, "unifix_progress_bar_info_schedule_text");
        progressText.setText(progressText_00);

        progressBar.setTextView(progressText);
        // 升级重试标记
        ConfigStore.put(UniFixUtils.getDir(this), "IS_RETRY_PATCH", 0);
        Intent intent = getIntent();
        // Selects the route below: 0 starts a diff download, 11 starts a native-library fix, and
        // anything else starts a full APK download. A missing extra reads as 0.
        int unconVerForce = intent.getIntExtra("uncontrollable_ver_force", 0);
        Logger2.info("UniFixPatchActivity", "unconVerForce = " + unconVerForce);
        DownloadProxy.mContext = getApplicationContext();
        final UniFixDownloadManager uniFixDownloadManager = new UniFixDownloadManager(this);

        // progressUtil must exist before UpdateHandler is built, since the handler copies it.
        this.progressUtil = new ProgressUtil(this, progressBar, progressBarTextView);
        updateHandler = new UpdateHandler(this);

        String showProgress;
        // Route 11 shows a fixed label instead of the downloading text.
        if (unconVerForce == 11) {
            showProgress = "解析中…";
        } else {
            showProgress = downloadingLabel;
        }

        // The listener starts the chosen route. With isDefault true, it first shows the built-in
        // text layout and the background image, and it leaves them untouched otherwise.
        ProgressUtil.ShowProgressListener showProgressListener = isDefault -> {
            Logger2.info("UniFixPatchActivity", "isDefault: " + isDefault);
            if (isDefault) {
                progressBarTextLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(resBitmapDrawable);
            }

            if (unconVerForce == 0) {
                // 差分升级
                uniFixDownloadManager.startDiffDownload(updateStateListener);
            } else if (unconVerForce == 11) {
                progressUtil.setProgress(0);
                // so差分升级
                new SoFixManager(UniFixPatchActivity.this).startSoFixLink(null, null, updateHandler, updateStateListener);
            } else {
                // 全量升级
                uniFixDownloadManager.startFullApkDownload(updateStateListener);
            }
        };
        Logger2.info("ReflectUiKitProgress", "showProgress");
        this.progressUtil.showProgressListener = showProgressListener;
        boolean showDefault = true;
        // The UI kit progress is tried only when the SDK reports hasUiKit. If that call returns
        // false, the built-in bar and text are set to 0 and the label instead.
        if (SdkMgr.getInst().hasFeature("hasUiKit") && this.progressUtil.showUiKitProgress(showProgress)) {
            showDefault = false;
        } else {
            Logger2.info("ReflectUiKitProgress", "showDefault");
            ProgressUtil.setDefaultProgress(this.progressUtil.defaultProgressBar, 0);
            ProgressUtil.setDefaultText(this.progressUtil.defaultTextView, showProgress);
        }
        // startFix is called here once with the chosen mode, so the download or fix starts after
        // the progress view is set up.
        if (this.progressUtil.showProgressListener != null) {
            this.progressUtil.showProgressListener.startFix(showDefault);
        } else {
            Logger2.error("ReflectUiKitProgress", "showProgressListener is null");
        }

    }

    protected void onPause() {
        Logger2.info("UniFixPatchActivity", "onPause...");
        super.onPause();
    }

    protected void onStop() {
        Logger2.info("UniFixPatchActivity", "onStop...");
        super.onStop();
    }

    protected void onResume() {
        Logger2.info("UniFixPatchActivity", "onResume...");
        super.onResume();
        // Each resume is forwarded to UniFixBase with this activity.
        UniFixBase.getInstance().unifixOnResume(this);
    }

    protected void onStart() {
        Logger2.info("UniFixPatchActivity", "onStart...");
        super.onStart();
    }

    protected void onNewIntent(Intent intent) {
        Logger2.info("UniFixPatchActivity", "onNewIntent...");
        super.onNewIntent(intent);
    }

    /**
     * Cancels any running download through DownloadProxy with no-op callbacks. It then stops the
     * ticker, closes both dialogs and the UI kit progress, and clears the force-update mode set in
     * onCreate.
     */
    protected void onDestroy() {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("methodId", "downloadcancel");
            DownloadProxy.getInstance().downloadFunc(getApplicationContext(), requestParams, new DownloadListener() {
                public void onProgress(JSONObject progress) {
                }

                public void onFinish(JSONObject result) {
                }
            });
        } catch (JSONException e) {
            // A JSONException can only come from building the request. It is logged, and cleanup
            // goes on.
            if (Logger2.debugEnabled) {
                e.printStackTrace();
            }
            Logger2.error("UniFixPatchActivity", "cancelDownload -> " + e.getMessage());
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }

        if (this.updateHandler.alertDialog != null) {
            this.updateHandler.alertDialog.dismiss();
        }
        if (this.progressUtil != null && this.progressUtil.progressBar != null && this.progressUtil.dismissMethod != null) {
            try {
                // The UI kit progress is dismissed through a reflected method when ProgressUtil
                // holds one, and errors are only printed.
                this.progressUtil.dismissMethod.invoke(this.progressUtil.progressBar);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (this.updateHandler.matchFailDialog != null) {
            this.updateHandler.matchFailDialog.dismiss();
        }
        SoFixUtils.setForceUpdate(false);
        super.onDestroy();
    }

    protected void onRestart() {
        Logger2.info("UniFixPatchActivity", "onRestart...");
        super.onRestart();
    }

    @Override
    public void onBackPressed() {

    }


    @Override
    public void onProgressChange(int current, int max) {
        Logger2.info("UniFixPatchActivity", "onProgressChange current | max : " + current + " | " + max);
        if ("patchTag".equals(this.progressTag) && current >= max * 0.95) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.timerTask != null) {
                this.timerTask.cancel();
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened, and whatever decodeStream gives when it can.
     * The stream is closed in finally either way.
     */
    private Bitmap loadAssetBitmap(String fileName) {
        AssetManager assets = getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assets.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return bitmap;
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is forwarded to UniFixBase with this activity after the default handling.
        UniFixBase.getInstance().unifixOnActivityResult(this, requestCode, resultCode, intent);
    }

}

/*
 * Bound service that drives the main game package download and adapts its rate limit. Clients get
 * this instance through DownloadBinder and call beginDownload, which stops when the app is
 * installed, the download is already complete or user info is missing, then sets the speed and
 * waits for a disk-space check before startDownload configures the DownloadManager instance.
 * Listener callbacks refresh the manager, update the progress notification and send statistics and
 * EventReporter values; a finished download flags MicroApp as complete and schedules a one-shot
 * timer, while an error schedules an unthrottled retry. adjustSpeed tunes the limit from ping
 * samples, and the service registers with EventReporter in onCreate and unregisters in onDestroy.
 */
package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import lib.common.android.util.EventReporter;
import com.blankj.utilcode.util.LogUtils;
import android.os.SystemClock;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import lib.cloud.game.sdk.listener.DownloadListener;
import lib.cloud.game.sdk.config.SpeedConfig;
import lib.cloud.game.sdk.callback.SpaceCheckListener;
import lib.cloud.game.sdk.data.manager.Downloader;
import lib.cloud.game.sdk.data.manager.NotificationHelper;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import lib.cloud.game.sdk.transfer.DownloadManager;
import lib.cloud.game.sdk.transfer.SpeedLimiter;
import com.valtetor.cloud.game.utils.IntentUtils;
import lib.cloud.game.sdk.utils.ProgressNotifier;
import com.blankj.utilcode.util.ThreadUtils;

import com.valtetor.cloud.game.MicroApp;

import java.util.Timer;
import java.util.TimerTask;

public class MCGDownloadService extends Service {
    /**
     * Handed to every binding client; getService returns this service object so callers invoke its
     * methods directly.
     */
    public DownloadBinder binder = new DownloadBinder();
    /**
     * Null until beginDownload or startDownload assigns it, so setInitSpeed, disableSpeedLimit,
     * pauseDownloadManager and the push step of adjustSpeed do nothing before a download is begun.
     */
    public DownloadManager downloadManager;
    public Downloader downloader;
    /**
     * Current rate limit written to DownloadManager and SpeedLimiter; 0 is the value used both for
     * speed mode "2" and when the limit is disabled.
     */
    public long speed = 0;
    /**
     * Ping from the previous adjustSpeed call; it starts at 0, so the first call can only increase
     * the speed unless the threshold is negative.
     */
    public long lastPing;
    public Timer timer;
    /**
     * Only used as the value of the verify_fail report.
     */
    public int scene;
    public NotificationHelper notifier;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.dTag("--MCGDownloadService", "--onBind");
        return binder;
    }

    public void pauseDownloader(){
        if (downloader != null) {
            downloader.pause();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.dTag("--MCGDownloadService", "--onCreate");
        EventReporter.register(this);
        initNotifier();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.dTag("--MCGDownloadService", "--onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Calls the DownloadManager singleton directly, so it works even while the downloadManager
     * field is still null.
     */
    public void stopDownloadManager(){
        DownloadManager.getInstance().stop();
    }

    /**
     * Normally reached only from onSpaceAvailable in beginDownload; calling it directly skips the
     * installed, complete, user-info and disk-space checks.
     */
    public final void startDownload() {
        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance();
        }

        // Cleared before starting so that error retries through beginDownload pass its
        // isDownloadComplete check until onFinish sets the flag again.
        MicroApp.getInstance().setDownloadComplete(false);

        LogUtils.dTag("--MCGDownloadService", "\u5f00\u59cb\u4e0b\u8f7d-speed=" + speed);
        downloadManager.setSpeed(speed);
        downloadManager.setUrl(GameConfig.getInstance().getDownloadUrl());
        downloadManager.start(new DownloadListener() {
            @Override
            public void onStart(long totalLength) {
                LogUtils.dTag("--MCGDownloadService", "--mcgDownloadService--onStart-totalLength=" + totalLength);
                downloadManager.refresh();
                ProgressNotifier.updateProgress(MCGDownloadService.this, 0, true);
            }

            @Override
            public void onProgress(long speed, int progress, long downloadSize) {
                // Here speed is the listener's measured rate, which shadows the field holding the
                // limit.
                LogUtils.dTag("--MCGDownloadService", "--mcgDownloadService--onProgress-speed=" + IntentUtils.formatSpeed(speed) + ", progress=" + progress);
                downloadManager.refresh();
                ProgressNotifier.updateProgress(MCGDownloadService.this, progress, false);

                // The download id is read from preferences on each progress tick and reset once
                // onFinish has reported.
                String downloadId = SPUtils.getInstance().getString("sp_download_uuid");
                StatisticsReporter
                        .report(1067, downloadId, downloadSize + "");

                EventReporter.reportValue("download_progress", progress);
                EventReporter.reportValue("download_speed", speed);
                EventReporter.reportValue("downloaded_total_size", downloadSize);
            }

            @Override
            public void onFinish() {
                LogUtils.dTag("--MCGDownloadService", "--mcgDownloadService--onFinish");
                // Blocks the thread delivering onFinish for 100 ms before the final refresh and
                // the 100% notification.
                SystemClock.sleep(100L);
                downloadManager.refresh();
                ProgressNotifier.updateProgress(MCGDownloadService.this, 100, false);

                MicroApp.getInstance().setDownloadComplete(true);

                EventReporter.reportValue("download_progress", 100);
                EventReporter.reportValue("download_speed", 0);

                startProgressTimer();

                String downloadId = SPUtils.getInstance().getString("sp_download_uuid");
                // The finish statistic code depends on isForceDownload, and both variants send the
                // configured APK size rather than the bytes counted during progress.
                if (MicroApp.getInstance().isForceDownload()){
                    StatisticsReporter
                            .report(1009, downloadId, GameConfig.getInstance().getApkSize() + "");
                }else {
                    StatisticsReporter
                            .report(1008, downloadId, GameConfig.getInstance().getApkSize() + "");
                }
                SPUtils.getInstance().put("sp_download_uuid", "");
            }


            // The retry goes back through beginDownload, so all its checks run again; if the app
            // became installed or the download completed meanwhile, no retry starts.
            @Override
            public void onError() {
                LogUtils.dTag("--MCGDownloadService", "--mcgDownloadService--onError");
                // retry without a speed limit after a delay
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        beginDownload(true);
                    }
                }, 5000L);
            }

            @Override
            public void onVerifyFailed() {
                // Only reported; no retry is scheduled, so the download stays stopped until
                // beginDownload is called again.
                EventReporter.reportValue("verify_fail", scene);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag("--MCGDownloadService", "--onDestroy");
        EventReporter.unregister(this);
        // Cancels the pending timer so the slow-download task does not run after the service is
        // gone.
        cancelTimer();
        releaseNotifier();
    }

    /**
     * Speed mode "2" starts with the 0 value; any other mode, including null (TextUtils.equals
     * accepts null), starts at SpeedConfig's initial speed.
     */
    public final void initSpeed() {
        if (TextUtils.equals(GameConfig.getInstance().getSpeedMode(), "2")) {
            speed = 0;
        } else {
            speed = SpeedConfig.getInstance().getInitialSpeed();
        }
    }

    /**
     * Only the unsupported case reports a statistic; the installed, complete and missing-user-info
     * cases return after just a log line.
     */
    public void beginDownload(boolean isNoLimitSpeed) {
        if (MicroApp.getInstance().isSupportDownload()){

            boolean bigIsInstall = MicroApp.getInstance().isInstalled();
            if (bigIsInstall){
                LogUtils.dTag("--MCGDownloadService","--is Installed, not start download");
                return;
            }

            boolean checkDownloadApk = MicroApp.getInstance().isDownloadComplete();
            if (checkDownloadApk){
                LogUtils.dTag("--MCGDownloadService","--is checkDownloadApk, not start download");
                return;
            }

            // initSpeed and Downloader creation happen before the user-info check, so the speed
            // field is reset even when the method then returns without downloading.
            downloadManager = DownloadManager.getInstance();
            initSpeed();
            // Runs after initSpeed so the flag overrides the configured speed mode, and after
            // downloadManager is assigned so disableSpeedLimit does not skip its update.
            if (isNoLimitSpeed) {
                disableSpeedLimit();
            }
            if (downloader == null) {
                downloader = new Downloader();
            }
            if (GameConfig.getInstance().getUserInfo() == null){
                LogUtils.dTag("--MCGDownloadService","api userinfo \u8fd8\u672a\u5230");
                return;
            }
            // Only onSpaceAvailable continues to startDownload; lack of space just reports an
            // event and a check error only shows a toast, so neither path retries.
            downloader.checkDiskSpace(new SpaceCheckListener() {
                @Override
                public void onNoDiskSpace() {
                    EventReporter.report("no_disk_space");
                }

                @Override
                public void onCheckError(String errorInfo) {
                    ToastUtils.showShort(errorInfo);
                }

                @Override
                public void onSpaceAvailable() {
                    startDownload();
                }
            });
        } else {

            StatisticsReporter.report(1044);
            LogUtils.dTag("--MCGDownloadService","--is Not Support Download, not start download");
        }

    }

    /**
     * Speed drops only when both this ping and the previous one exceed the threshold; with
     * threshold 200, pings 250 then 300 decrease it, 250 then 150 increase it, and 150 then 300
     * also increase it. While the manager is not running it returns early without updating
     * lastPing.
     */
    public void adjustSpeed(long ping) {
        if (!DownloadManager.getInstance().isRunning()) {
            return;
        }

        if (ping > SpeedConfig.getInstance().getSpeedThreshold()
                && lastPing > SpeedConfig.getInstance().getSpeedThreshold()) {

            speed = SpeedConfig.getInstance().decreaseSpeed(speed);
        } else {
            speed = SpeedConfig.getInstance().increaseSpeed(speed);
        }
        lastPing = ping;
        // The new speed is stored in the field either way but only pushed to the manager and
        // limiter once downloadManager exists.
        if (downloadManager != null) {
            LogUtils.dTag("--MCGDownloadService", "real speed==" + IntentUtils.formatSpeed(speed));
            downloadManager.setSpeed(speed);
            SpeedLimiter.getInstance().setSpeed(speed);
        }
    }

    /**
     * Unlike initSpeed, this ignores the speed mode and always applies SpeedConfig's initial
     * speed.
     */
    public void setInitSpeed() {
        if (downloadManager != null) {
            LogUtils.dTag("--MCGDownloadService", "setInitSpeed==");
            speed = SpeedConfig.getInstance().getInitialSpeed();
            downloadManager.setSpeed(speed);
        }
    }

    public void disableSpeedLimit() {
        if (downloadManager != null) {
            speed = 0;
            downloadManager.setSpeed(speed);
            SpeedLimiter.getInstance().setSpeed(speed);
        }
    }

    public void pauseDownloadManager(){
        if (downloadManager != null) {
            downloadManager.pause();
        }
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public class DownloadBinder extends Binder {

        public MCGDownloadService getService() {
            return MCGDownloadService.this;
        }
    }

    public void initNotifier() {
        if (notifier == null) {
            notifier = new NotificationHelper();
        }
        notifier.attach(this);
    }

    public void releaseNotifier() {
        if (notifier != null) {
            notifier.detach(this);
        }
    }

    /**
     * The timer is a daemon, so its thread does not keep the process alive; each call creates a
     * fresh Timer and stores it in the field.
     */
    public final void startProgressTimer() {
        timer = new Timer(true);
        TimerTask delTask = new TimerTask() {
            @Override
            public void run() {
                StatisticsReporter.report(1016);
                ProgressNotifier.showSlowTip(MCGDownloadService.this);
            }
        };

        // One-shot: the task runs once after getTimerDelay milliseconds unless cancelTimer runs
        // first.
        timer.schedule(delTask, GameConfig.getInstance().getTimerDelay());
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Restarts the download without a speed limit only while IntentUtils.isPlaying reports true;
     * otherwise the network change is just logged.
     */
    public void receiverNetChange(){
        LogUtils.dTag("--MCGDownloadService","receiverNetChange");
        if (IntentUtils.isPlaying()){
            LogUtils.dTag("--MCGDownloadService","receiverNetChange start download");
            beginDownload(true);
        } else {
            LogUtils.dTag("--MCGDownloadService","receiverNetChange. but not start play.");
        }
    }

}

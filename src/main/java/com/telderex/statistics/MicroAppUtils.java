/*
 * Tracks app sessions for analytics. globeAppStatics registers, once and only in the main process,
 * the lifecycle callbacks that call conversionStatics when a session starts and appExitStatics
 * when its last activity is destroyed. conversionStatics runs on the disk IO executor and, once
 * per session, stores the session start time, sets network and flow info on EventTrack, works out
 * an install state and sends the app start event. appExitStatics reports the whole minutes since
 * that start and clears the session fields so the next conversionStatics reports again.
 */
package com.telderex.statistics;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.tinker.lib.tinker.Tinker;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.NetworkUtil;
import com.ralmevex.common.utils.ProcessUtil;
import com.ralmevex.common.utils.SPUtils;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.data.DataCenter;
import com.telderex.download.ResDownloader;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

public class MicroAppUtils {
    /**
     * True from the moment a session's start event is being built until appExitStatics clears it.
     */
    private static final AtomicBoolean isReport = new AtomicBoolean();
    /**
     * Makes a repeated globeAppStatics call leave the callbacks registered only once.
     */
    private static boolean isInit;
    /**
     * This session's app_start time (elapsedRealtime); 0 until conversionStatics runs, and again
     * after appExitStatics.
     */
    private static volatile long sessionStartElapsed;

    public static void appExitStatics() {
        // 应用运行时间
        long startTime = sessionStartElapsed;
        long currTime = SystemClock.elapsedRealtime();
        long diffTime = 0;
        // If the start task has not yet run on the disk IO executor, startTime is 0 and the event
        // reports 0 minutes.
        if (startTime > 0) {
            diffTime = currTime - startTime;
        }

        int minutes = 0;
        if (diffTime > 0) {
            // Integer division drops the remainder, so 150000 ms gives 2 minutes and anything
            // under 60000 ms gives 0.
            minutes = (int) (diffTime / 1000 / 60);
        }

        Bundle properties = new Bundle();
        {
            properties.putInt("time_min", minutes);
        }

        EventTrack.event(EventBuilder.EVENT_APP_EXIT, properties);
        // Clearing both fields lets the next session start report again and measure its own time.
        sessionStartElapsed = 0;
        isReport.set(false);
    }

    public static void conversionStatics() {
        // 上报一些信息
        AppExecutors.diskIO().execute(() -> {
            // Skips the whole report when this session's start was already handled.
            if (isReport.get()) {
                return;
            }

            isReport.set(true);
            sessionStartElapsed = SystemClock.elapsedRealtime();

            // The stored elapsed time is written only on the first run that finds none, so later
            // sessions keep the first value.
            if (SPUtils.getInstance().getLong("start_elapsed_real_time", 0) == 0) {
                SPUtils.getInstance().put("start_elapsed_real_time", SystemClock.elapsedRealtime());
            }

            long currentTime = SPUtils.getInstance().getLong("start_current_time", 0);
            // 首次启动
            if (currentTime == 0) {
                SharedPrefs.putLong("start_current_time", System.currentTimeMillis());
            }

            // Network type and flow id are set on EventTrack before the start event is sent below.
            String netType = NetworkUtil.getNetworkActive(YiKeUtil.sContext);
            EventTrack.setNetworkType(netType);

            String sdkFlowId = DataCenter.getInstance().getSdkFlowId();
            EventTrack.setSdkFlowId(sdkFlowId);

            // 安装状态
            int install = 1;

            // 是否单安装
            if (YiKeConfig.isSupportOneInstall()) {
                // For single install, state 3 means the local game resources are ready and 1 means
                // they are not.
                boolean result = ResDownloader.isLocalGameReady(YiKeUtil.sContext);
                install = result ? 3 : 1;

                // 重装成功统计
                if (result) {
                    // The persisted flag lets the restart success event go out once, not on every
                    // later launch.
                    if (!SPUtils.getInstance().getBoolean("restart_success")) {
                        SPUtils.getInstance().put("restart_success", true);
                        EventTrack.event(EventBuilder.RESTART_SUCCESS);
                    }
                }

            } else if (YiKeConfig.isSupportTinkerInstall()) {
                // For Tinker install, state 3 means a patch is loaded in this run.
                boolean result = Tinker
                        .with(YiKeUtil.sContext)
                        .isTinkerLoaded();

                install = result ? 3 : 1;

                // 重装成功统计
                if (result) {
                    if (!SPUtils.getInstance().getBoolean("restart_success")) {
                        SPUtils.getInstance().put("restart_success", true);
                        EventTrack.event(EventBuilder.RESTART_SUCCESS);
                    }
                }
            } else if (YiKeConfig.isSupportTwoInstall()) {
                // 下载状态
                boolean isDownloaded = SPUtils.getInstance().getInt("download_state") == 1;

                // For two-step install, a finished install gives 3; otherwise 2 if the download
                // state is 1, else 1.
                boolean installOrder = SPUtils.getInstance().getBoolean("install_finished");
                if (!installOrder) {
                    install = isDownloaded ? 2 : 1;
                } else {
                    install = 3;
                }
            }

            // The install branches are checked in order and only the first supported mode sets the
            // state; with none supported it stays 1.
            Bundle properties = new Bundle();
            {
                properties.putInt("state", install);
            }

            // App启动事件
            AnalyticsEvent.event(EventBuilder.EVENT_APP_START, properties);
        });
    }

    public static void globeAppStatics(Application application) {
        if (!ProcessUtil.isMainProcess(application)) {
            return;
        }

        if (isInit) {
            return;
        }
        isInit = true;

        // 完整生命周期回调
        application.registerActivityLifecycleCallbacks(new YiKeActivityLifecycleCallbacks());
    }
}

/*
 * Application class that sets up the hotfix log and status callbacks before the base attach, then
 * in onCreate sets up utilities, logging, push and crash SDKs, and keeps app-wide state such as
 * intent extras, download flags and the Android ID. Hotfix status reports are queued in reportList
 * until onCreate sets initSuccess, and the queued entries are sent only when agreeProtocolInitSdk
 * runs. Fonts are pinned to the default scale through the getResources override, and the download
 * flags are persisted through SPUtils rather than held in fields.
 */
package com.valtetor.cloud.game;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;

import c.h.a.HotfixLog;
import c.h.a.HotfixLogLevel;
import c.h.a.HotfixManager;
import c.h.a.HotfixStatusCallback;

import com.cloudgame.client.core.CrashHandler;
import com.cloudgame.client.core.base.report.SdkManager;
import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.IntentUtils;
import com.cloudgame.client.core.util.ProcessUtils;
import com.valtetor.cloud.game.utils.PrivacyUtils;
import com.dornerex.hmmicrohotfix.tinker.app.HmMicroHotfixApp;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 微手游Application类
 */
public class MicroApp extends HmMicroHotfixApp {

    // IntentExtras
    private String cid;
    private boolean isForceDownload;
    private boolean isStartPlay;
    // 渠道ID
    private String channelId;

    private boolean isStartDownload;
    private int applyState;
    private String androidId;
    private CrashHandler uncaughtExceptionHandler;
    /**
     * Assigned in onCreate after super.onCreate, so getInstance returns null before that point.
     */
    private static MicroApp sInstance;
    /**
     * Set from outside through setCloudGameCreated; BaseActivity reads it to finish duplicate
     * launches.
     */
    private boolean isCloudGameCreated = false;

    public static MicroApp getInstance() {
        return sInstance;
    }

    public void setCloudGameCreated(boolean cloudGameCreated) {
        isCloudGameCreated = cloudGameCreated;
    }

    public boolean isCloudGameCreated() {
        return isCloudGameCreated;
    }

    /**
     * 初始化上报日志
     */
    private boolean initSuccess;
    /**
     * Holds hotfix status reports received while initSuccess is false, in arrival order, until
     * agreeProtocolInitSdk sends and clears them.
     */
    private List<String> reportList = new ArrayList<>();

    /**
     * 配置分包和tinker热修复
     */
    @Override
    public void attachBaseContext(Context base) {
        // Both are reset on every attach, so reports go to the buffer until onCreate finishes its
        // logging setup.
        initSuccess = false;
        reportList.clear();

        HotfixLog.setLogCallback(new HotfixLog.LogCallback() {

            @Override
            public void onLog(HotfixLogLevel logLevel, String msg) {
                Log.d("--tinker logCallback", msg);
            }
        });

        // Registered before super.attachBaseContext, so statuses reported from the base attach
        // onward reach this callback.
        HotfixManager.getInstance().setStatusCallback(new HotfixStatusCallback() {
            @Override
            public void onStatus(int code, String extra) {
                Log.d("--tinker", "onStatus == " + code + " ，extra== " + extra);
                // For example code 3 with extra "ok" becomes "code: 3 ,extra: ok", the same text
                // whether it is sent now or later from the buffer.
                String reportInfo = "code: " + code + " ,extra: " + extra;
                if (initSuccess) {
                    // 埋点上报
                    StatisticsReporter.report(1066, reportInfo);
                } else {
                    // 上报日志列表
                    reportList.add(reportInfo);
                }
            }
        });

        super.attachBaseContext(base);
        // MultiDex is installed after the base context is attached, and Utils.init follows so the
        // blankj utilities such as SPUtils and LogUtils have an application to work with.
        MultiDex.install(this);
        Utils.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        SdkManager.getInstance().init(getApplicationContext());

        // 打印文件日志工具初始化
        initLog();

        // From here on, status callbacks report directly instead of adding to reportList.
        initSuccess = true;

        // multi open reset
        SPUtils.getInstance().put("sp_multi_open_switch", false);
        SPUtils.getInstance().put("sp_multi_open_game_float_switch", false);

        // UMPush预初始化
        umPushPreInit();

        // Android ID and SDK setup run only in the main process and only once the privacy
        // protocol is agreed (before that, the protocol dialog's agree runs them), so the buffered
        // reports are flushed only there.
        if (ProcessUtils.isMainProcess() && PrivacyUtils.isAgreed()) {
            // 获取AndroidID
            setAndroidId();
            agreeProtocolInitSdk();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float fontScale = newConfig.fontScale;
        // Any non-default scale, for example 1.3, triggers getResources, whose override resets the
        // scale before the superclass handles the change.
        if (fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // setToDefaults yields fontScale 1.0, so updating with it undoes a user font size such as
        // 1.15 each time resources are fetched.
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.setToDefaults(); //设置默认
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 快速崩溃保护
     */
    private void initFastCrashProtect() {
        // Installs CrashHandler as the default uncaught handler only once; later calls see the
        // field set and do nothing.
        if (uncaughtExceptionHandler == null) {
            uncaughtExceptionHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
    }

    /**
     * 同意隐私政策后进行SDK相关的初始化操作
     */
    public void agreeProtocolInitSdk() {
        initBugly();
        initUMPushSDK();

        // Buffered reports go out in the order they were received, and clearing afterwards stops a
        // second call from sending them again.
        for (int i = 0; i < reportList.size(); i++) {
            StatisticsReporter.report(1066, reportList.get(i));
        }
        reportList.clear();
    }

    private void initBugly() {
        // The strategy carries the app version, the channel from the CP_CHANNEL_ID meta-data and
        // the package name, and delays reporting by 1000 ms.
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppVersion(AppUtils.getAppVersionName())
                .setAppChannel(MetaDataUtils.getMetaDataInApp("CP_CHANNEL_ID"))
                .setAppPackageName(AppUtils.getAppPackageName());
        strategy.setAppReportDelay(1000);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // 设置设备名称：品牌-型号
        Context context = getApplicationContext();
        DeviceUtils.getManufacturer();
        final String manufacturer = Build.MANUFACTURER;
        final String model = DeviceUtils.getModel();
        // The device model is reported as manufacturer and model joined by a hyphen, in the form
        // MANUFACTURER-MODEL.
        CrashReport.setDeviceModel(context, manufacturer + "-" + model);
    }

    private void initLog() {
        final LogUtils.Config builder = LogUtils.getConfig();
        // With the log switch off, LogUtils prints nothing, so the LogUtils.d calls in this class
        // produce no output.
        builder.setLogSwitch(false);
        builder.setConsoleSwitch(false);
        // 设置日志标签
        builder.setGlobalTag("micro-client");
        builder.setLogHeadSwitch(true);
        builder.setLog2FileSwitch(false);
        builder.setDir("");
        builder.setFilePrefix("");
        builder.setFileExtension(".log");
        builder.setBorderSwitch(false);
        builder.setSingleTagSwitch(true);
        // 2 is the value of Log.VERBOSE, so neither filter drops any level.
        builder.setConsoleFilter(2);
        builder.setFileFilter(2);
        builder.setStackDeep(1);
        builder.setStackOffset(0);
        builder.setSaveDays(3);
        // Formats ArrayList arguments passed to LogUtils as wrapped text built from their
        // toString.
        builder.addFormatter(new LogUtils.IFormatter<ArrayList>() {
            @Override
            public String format(ArrayList arrayList) {
                return "LogUtils Formatter ArrayList { " + arrayList.toString() + " }";
            }
        });
        // setFileWriter(null) yields the final config; its string form is then logged.
        LogUtils.Config config = builder.setFileWriter(null);
        LogUtils.d(config.toString());
    }

    /**
     * 应用是否下载完成
     */
    public boolean isDownloadComplete() {
        // An absent key reads as false, so a fresh install reports the download as not complete.
        boolean isDownloadComplete = SPUtils.getInstance().getBoolean("sp_is_download_complete");
        LogUtils.d("--isDownloadComplete=" + isDownloadComplete);
        return isDownloadComplete;
    }

    /**
     * 应用是否下载完成
     *
     * @param isDownloadComplete 是否下载完成
     */
    public void setDownloadComplete(boolean isDownloadComplete) {
        SPUtils.getInstance().put("sp_is_download_complete", isDownloadComplete);
    }

    /**
     * 删除未安装应用APK包
     */
    public void deleteApkFile() {
        String filePath = IntentUtils.getFilePath(GameConfig.getInstance().getApkPath());
        // delete then deleteAllInDir run on the same path, and the download flags are cleared afterwards even if
        // the file was already absent.
        FileUtils.delete(filePath);
        FileUtils.deleteAllInDir(filePath);
        // The download flag is cleared through the singleton, which is this same instance once
        // onCreate has run.
        MicroApp.getInstance().setDownloadComplete(false);
        SPUtils.getInstance().put("sp_is_download_progress_finish", false);
    }

    public boolean isInstalled() {
        // A local game never counts as installed; otherwise the configured big package counts only
        // if it differs from this app's own package and is installed on the device.
        if (GameConfig.getInstance().isLocalGame()) {
            return false;
        } else {
            String bigPackageName = GameConfig.getInstance().getBigPackageName();
            if (!bigPackageName.equals(AppUtils.getAppPackageName())) {
                return AppUtils.isAppInstalled(bigPackageName);
            } else {
                return false;
            }
        }
    }

    /**
     * Empty body, so the pre-init step called from onCreate does nothing.
     */
    private void umPushPreInit() {
    }

    private void initUMPushSDK() {
    }

    public boolean isSupportDownload() {
        return GameConfig.getInstance().isDownloadSupported();
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isForceDownload() {
        return isForceDownload;
    }

    public void setForceDownload(boolean forceDownload) {
        isForceDownload = forceDownload;
    }

    public boolean isStartPlay() {
        return isStartPlay;
    }

    public void setStartPlay(boolean startPlay) {
        isStartPlay = startPlay;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isStartDownload() {
        return isStartDownload;
    }

    public void setStartDownload(boolean startDownload) {
        isStartDownload = startDownload;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * Reads the ID from DeviceUtils; getAndroidId returns null until this has run, which onCreate
     * does only in the main process after privacy agreement.
     */
    public void setAndroidId() {
        this.androidId = DeviceUtils.getAndroidID();
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public int getApplyState() {
        return applyState;
    }

    public void restartApp() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one; the relaunch fires after 200 ms.
        new Handler().postDelayed(new RelaunchRunnable(), 200);
    }

    public class RelaunchRunnable implements Runnable {

        @Override
        public void run() {
            AppUtils.relaunchApp(false);
            LogUtils.d("--HmMicroHotfix tinker RelaunchRunnable 111 == ");
            // Killing the current pid ends this process right after AppUtils.relaunchApp(false) and the log line.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}

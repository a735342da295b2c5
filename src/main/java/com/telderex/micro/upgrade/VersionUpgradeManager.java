/*
 * Compares the upgrade version in an AppConfig with the installed package's version code and, when
 * the configured one is higher, downloads that APK through the shared DownloaderManager under the
 * fixed id "upgrade". Results reach the caller's UpgradeCallback as progress, version ready,
 * already latest or failed. setAppConfig must come first; without a config with an upgrade
 * version, both start methods return and the callback never fires. Both start methods do their
 * work on the disk IO executor and share mDownloader, mListener and mApkPath, so the newest call's
 * listener replaces the last one. forceStartUpgrade also calls setMaxSpeed(-1) on the manager, and
 * when the file is already complete it opens InstallActivity instead of reporting readiness.
 */
package com.telderex.micro.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.download.Downloader;
import com.telderex.download.DownloaderManager;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.launch.AppConfig;

import java.io.File;

public class VersionUpgradeManager {
    private final static String TAG = "VersionUpgrade";
    /**
     * Passed to getOrCreateDownloader as the download id for every upgrade, forced or not.
     */
    private final static String DOWNLOAD_ID = "upgrade";

    private Context appContext;
    private AppConfig mAppConfig;
    private DownloaderManager mDownloaderManager;
    private Downloader mDownloader;
    private DownloaderListener mListener;
    /**
     * Full path of the APK for the configured version; rewritten by each start call and handed to
     * the listener it creates.
     */
    private String mApkPath;

    public VersionUpgradeManager(Context context) {
        appContext = context.getApplicationContext();
        mDownloaderManager = DownloaderManager.get();
    }

    public void setAppConfig(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    public interface UpgradeCallback {
        void onProgress(int progress);

        void onVersionReady(final String apkPath);

        void onVersionLatest();

        void onFailed(int reason);
    }

    //开始升级
    public void startUpgrade(final UpgradeCallback callback) {
        LogUtil.d(TAG, "startUpgrade");
        // Checked on the caller's thread so that nothing is queued without a config.
        if (mAppConfig == null || mAppConfig.getUpgradeVersion() == null) {
            return;
        }

        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Read again inside the task, so the check uses the config as it is when the task
                // runs; a missing version or a code of zero or less ends it silently.
                AppConfig.UpgradeVersion upgradeVersion = mAppConfig.getUpgradeVersion();
                if (upgradeVersion == null || upgradeVersion.getVersionCode() <= 0) {

                    return;
                }

                // -1 when the package lookup fails; then neither branch matches and no callback is
                // made.
                int versionCode = getPMVersionCode(appContext);
                if (versionCode > 0 && upgradeVersion.getVersionCode() > versionCode) {
                    // The file name carries the target code, e.g. code 120 gives "VER_120.apk" in
                    // the upgrade cache folder.
                    String apkFileName = "VER_" + upgradeVersion.getVersionCode() + ".apk";
                    mApkPath = getDownloadDir() + File.separator + apkFileName;
                    // new apk version
                    mDownloader = mDownloaderManager.getOrCreateDownloader(upgradeVersion.getUrl(),
                            getDownloadDir(),
                            apkFileName,
                            DOWNLOAD_ID,
                            upgradeVersion.getMd5());

                    // mListener and mDownloader are overwritten on every call; the earlier
                    // listener's callback is cleared so it no longer reaches its caller.
                    if (mListener != null) {
                        mListener.mCallback = null;
                    }
                    mListener = new DownloaderListener(callback, mApkPath);
                    mDownloader.addListener(mListener);
                    // A file already finished for this version skips the download; onSuccess(0)
                    // still posts onVersionReady to the main thread.
                    if (mDownloader.isDownloadFinished()) {
                        mListener.onSuccess(0);
                    } else {
                        //启动下载
                        mDownloader.start();
                    }
                } else if (versionCode > 0 && upgradeVersion.getVersionCode() <= versionCode) {
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onVersionLatest();
                            }
                        }
                    });
                }
            }
        });
    }

    //查看是否需要强制升级
    public boolean isNeedForceUpgrade() {
        if (mAppConfig == null || mAppConfig.getUpgradeVersion() == null) {
            return false;
        }
        AppConfig.UpgradeVersion upgradeVersion = mAppConfig.getUpgradeVersion();
        if (upgradeVersion == null || upgradeVersion.getVersionCode() <= 0) {
            return false;
        }
        if (!upgradeVersion.isForceUp()) {
            return false;
        }
        final int versionCode = getPMVersionCode(appContext);
        if (versionCode > 0 && upgradeVersion.getVersionCode() > versionCode) {
            return true;
        }

        return false;
    }

    //强制升级
    public void forceStartUpgrade(Activity activity, final UpgradeCallback callback) {
        LogUtil.d(TAG, "startUpgrade");
        if (mAppConfig == null || mAppConfig.getUpgradeVersion() == null) {
            return;
        }

        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                AppConfig.UpgradeVersion upgradeVersion = mAppConfig.getUpgradeVersion();
                if (upgradeVersion == null || upgradeVersion.getVersionCode() <= 0) {

                    return;
                }

                int versionCode = getPMVersionCode(appContext);
                if (versionCode > 0 && upgradeVersion.getVersionCode() > versionCode) {
                    String apkFileName = "VER_" + upgradeVersion.getVersionCode() + ".apk";
                    mApkPath = getDownloadDir() + File.separator + apkFileName;
                    //强制升级给最高下载速率
                    mDownloaderManager.setMaxSpeed(-1);

                    // new apk version
                    mDownloader = mDownloaderManager.getOrCreateDownloader(upgradeVersion.getUrl(),
                            getDownloadDir(),
                            apkFileName,
                            DOWNLOAD_ID,
                            upgradeVersion.getMd5());

                    if (mListener != null) {
                        mListener.mCallback = null;
                    }
                    mListener = new DownloaderListener(callback, mApkPath);
                    mDownloader.addListener(mListener);
                    // Here onVersionReady is not sent; the install screen is opened with the given
                    // activity.
                    if (mDownloader.isDownloadFinished()) {
                        //安装APK文件
                        toUpgradeAPK(activity, mApkPath);
                    } else {
                        // A second forced call during a running download only attaches the new
                        // listener and does not start it again.
                        if (!mDownloader.isRunning()) {
                            //启动下载
                            mDownloader.start();
                        }
                    }
                } else if (versionCode > 0 && upgradeVersion.getVersionCode() <= versionCode) {
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onVersionLatest();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends download events to the UpgradeCallback. Pause and cancel are ignored; failure is
     * reported through onFailed.
     */
    private class DownloaderListener implements Downloader.Listener {
        /**
         * Not final so the manager can set it to null and detach this listener from its caller.
         */
        private UpgradeCallback mCallback;
        private String mApkPath;

        private DownloaderListener(UpgradeCallback callback, String apkPath) {
            mCallback = callback;
            mApkPath = apkPath;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress, long speed, long size, int type) {
            LogUtil.d(TAG, "progress: " + progress);
            if (mCallback != null) {
                mCallback.onProgress(progress);
            }
        }

        @Override
        public void onSuccess(long cost) {
            LogUtil.d(TAG, "DownloaderListener.onSuccess");
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onVersionReady(mApkPath);
                    }
                }
            });
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailed(final int errorCode, String errMsg) {
            LogUtil.d(TAG, "DownloaderListener.onFailed: " + errorCode + " " + errMsg);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onFailed(errorCode);
                    }
                }
            });
        }
    }

    //安装APK文件
    public static void toUpgradeAPK(final Activity activity, final String apkPath) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "toUpgradeAPK: " + apkPath);
                final Intent intent = new Intent(activity, InstallActivity.class);
                intent.putExtra("apkPath", apkPath);
                activity.startActivity(intent);
            }
        });
    }

    private String getDownloadDir() {
        // getExternalCacheDir() may return null; the internal cache is used then.
        File cacheDir = appContext.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = appContext.getCacheDir();
        }
        // Concatenating the File uses its path string, giving "<cache>/upgrade".
        return cacheDir + File.separator + "upgrade";
    }

    /**
     * Callers treat any non-positive result as unknown, so a failed lookup stops both the upgrade
     * and the force check.
     */
    private static int getPMVersionCode(Context context) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo pkgInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            return pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}

/*
 * Static SDK entry points: a version string, and a lazily created messenger chosen by whether the
 * app runs in the cloud. They also give a downloader picked from YiKeConfig's install modes, the
 * shared DownloaderManager and the micro type. The messenger and downloader lookups read
 * YiKeUtil.sContext.
 */
package com.telderex.sdk;

import android.content.Context;

import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.download.ApkDownloader;
import com.telderex.download.DownloaderManager;
import com.telderex.download.PatchDownloader;
import com.telderex.download.ResDownloader;
import com.telderex.interfaces.IDownloader;
import com.telderex.messenger.BridgeMessenger;
import com.telderex.messenger.LightMessenger;
import com.telderex.messenger.MessengerHolder;
import com.telderex.utils.SystemUtils;

public class YiKeManager {

    private static final MessengerHolder sImplInstance = new MessengerHolder();

    /**
     * 获取SDK版本
     */
    public static String getVersion() {
        // Same literal as the version YiKeProperties stores at class load; the two are written
        // separately and must agree.
        return "4.70.0";
    }

    /**
     * 通信桥
     */
    public static YiKeMessenger getYiKeMessenger() {
        // The holder serves as lock, so only one messenger is built. The cloud check runs once, on
        // the first call, and every later call returns that same object.
        synchronized (sImplInstance) {
            if (sImplInstance.messenger == null) {
                sImplInstance.messenger = isRunningCloud(YiKeUtil.sContext) ?
                        new BridgeMessenger() : new LightMessenger();
            }
            return sImplInstance.messenger;
        }
    }

    public static boolean isRunningCloud(Context context) {
        return SystemUtils.isRunningCloud(context);
    }

    /**
     * 获取轻量级下载的逻辑类
     */
    public static IDownloader getMicroDownloader() {
        Context context = YiKeUtil.sContext;
        if (null == context) {
            throw new RuntimeException("Please execute the [MicroManager.init() or MicroManager.initNotUi()] method first");
        }

        if (!YiKeConfig.isDownloadEnable()) {
            return null;
        }

        // Checks run in a fixed order and the first supported mode wins: with one and two install
        // both supported, a ResDownloader is returned. Null comes back when downloads are disabled
        // or no mode is supported.
        if (YiKeConfig.isSupportOneInstall()) {
            return new ResDownloader(context);
        }

        if (YiKeConfig.isSupportTwoInstall()) {
            return new ApkDownloader(context);
        }

        if (YiKeConfig.isSupportTinkerInstall()) {
            return new PatchDownloader(context);
        }

        return null;
    }

    /**
     * 获取多轻量级下载的逻辑类
     */
    public static DownloaderManager getDownloaderManager() {
        return DownloaderManager.get();
    }

    /**
     * 获取轻量级类型
     */
    public static int getMicroType() {
        return YiKeConfig.getMicroType();
    }

}

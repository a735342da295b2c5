/*
 * Downloads a main resource bundle and unpacks it into app data folders: the bundled assets APK
 * goes to one folder and the native .so files for one chosen ABI go to another. The download task
 * comes from the version-matched entry in initDownloadInfo, or from ensureCustomize when resUrl
 * and resMd5 properties are set. The prepare runnable then checks whether the bundle is already
 * finished and either starts it or hands straight over to onMainResComplete. That method runs on
 * the disk IO executor: it runs the patch task, unpacks the zip and reports the result. A
 * SharedPrefs boolean keyed by the bundle's md5 marks a finished unpack, and later runs skip any
 * bundle carrying that mark.
 */
package com.telderex.download;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkLoader;
import com.ralmevex.common.utils.NetworkObserver;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.StringUtils;
import com.ralmevex.common.utils.ThrowableUtils;
import com.telderex.config.YiKeConfig;
import com.telderex.download.data.IDownloadData;
import com.telderex.download.strategy.IDownloadStrategy;
import com.telderex.entity.GameApk;
import com.telderex.mario.MicroListenerManager;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;
import com.telderex.statistics.EventBuilder;
import com.telderex.utils.SharedPrefs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResDownloader extends SupportDownloader {

    private final static String TAG = "YIKE.ResDownloader";

    /**
     * Static override for the assets folder, shared by all instances; while it is empty,
     * getAssetsDir falls back to a folder under the app's data directory.
     */
    private static String mAssetsPath;

    /**
     * Static override for the native library folder, read by getLibDir in the same way as
     * mAssetsPath.
     */
    private static String mLibPath;

    private final String ASSETS_DIR = "assets";

    private final String ASSETS_APK = "assets_ext.apk";

    private final String ASSETS_SUFFIX = ".apk";

    private final String SO_SUFFIX = ".so";

    private final String LIB = "lib";

    private final String MAIN_ASSET_BUNDLE = "MainAssetsBundle";

    /**
     * Resolved against the parent of getFilesDir(), so it sits beside the files folder and not
     * inside it.
     */
    private final static String YIKE_ASSETS = "yike/app_assets";

    private final static String YIKE_LIB = "yike/app_lib";

    /**
     * SharedPrefs key holding the md5 of the last bundle set up by ensureCustomize; checkMainRes
     * reads it when no entry matches the app's versionCode.
     */
    private final static String CP_RES_MD5 = "cp_res_md5";

    /**
     * decompressFormZip returns one of these three codes; onMainResComplete posts a notice only
     * for TAKE_SUCCESS and TAKE_FAIL.
     */
    private final int TAKE_SUCCESS = 1;

    private final int TAKE_FAIL = 2;
    //资源过大，操作取消
    private final int NOT_ENOUGH_SPACE = 3;

    /**
     * ensureCustomize runs before the guard, so a bundle set through properties replaces mMainTask
     * on every run, while isPreparedA lets the rest of the body run once.
     */
    private final Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            ensureCustomize();

            if (isPreparedA || mMainTask == null) {
                return;
            }
            isPreparedA = true;
            new NetworkLoader() {
                @Override
                public Object doInBackground() {
                    fetchPatchList();
                    // The bundle counts as complete if the task has finished or its md5 is already
                    // flagged as unpacked, so an unpacked bundle whose zip was deleted is not
                    // downloaded again.
                    return mMainTask.isDownloadFinished() || SharedPrefs.getBoolean(mMainTask.getMd5());
                }

                @Override
                public void onResult(Object obj) {
                    boolean isMainComplete = (Boolean) obj;

                    mCurrentTaskState = 1;
                    mDownloadEstimator.setIsDownloadStarted(true);
                    if (mSpeedAdjuster != null) {
                        mSpeedAdjuster.startAdjustSpeed(getStrategy());
                    }

                    if (isMainComplete) {
                        //添加主包大小
                        mUseSize.addAndGet(mMainResSize);
                        // isEnough and isPatchReady are both false, so the patch task runs first
                        // and the space check stays active.
                        onMainResComplete(mMainTask.getPath(), mMainTask.getMd5(), false, false);
                    } else {
                        // In popup mode no download starts here; action 8 goes out, and
                        // onPopupDownload resumes the download later through realResume.
                        if (mDownloadEstimator.mDownloadPopup) {
                            LogUtil.d(TAG, "onPopup");
                            MicroListenerManager.getInstance().onDownloadAction(8, null);
                        } else {
                            if (mDownloadEstimator.isAllowedToDownload()) {
                                LogUtil.d(TAG, "AUTO START ALLOWED");
                                mMainTask.start();
                                reportStart();
                            } else {
                                LogUtil.d(TAG, "AUTO START NOT ALLOWED");
                            }
                        }
                    }
                    // isPreparedB is set only after the result has been handled, whichever branch
                    // was taken.
                    isPreparedB = true;
                }
            }.start();
        }
    };

    public ResDownloader(Context ctx) {
        super(ctx);
    }

    /**
     * 根据versionCode选择合适的主包
     */
    private static boolean checkMainRes(Context context, GameApk gameApk) {
        // Only the first entry whose resVersionCode equals the app's versionCode is used, and its
        // flag is returned even when false. The CP_RES_MD5 fallback applies only when the list is
        // null or has no matching entry.
        if (gameApk != null && gameApk.getMainResList() != null) {
            int versionCode = PackageUtil.getVersionCode(context);
            LogUtil.d(TAG, "checkMainRes versionCode=" + versionCode);
            List<GameApk.MainRes> resList = gameApk.getMainResList();
            for (GameApk.MainRes mainRes : resList) {
                if (versionCode == mainRes.getResVersionCode()) {
                    return SharedPrefs.getBoolean(mainRes.getResMd5());
                }
            }
        }

        //没有符合条件的主包，从SP读取上次的md5
        String cpMd5 = SharedPrefs.get(CP_RES_MD5);
        if (!TextUtils.isEmpty(cpMd5)) {
            return SharedPrefs.getBoolean(cpMd5);
        }
        return false;
    }

    private void close(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams inputStream into rootDir/dest/fileName with a 1 MiB buffer; an empty dest puts the
     * file straight into rootDir. Both streams are closed in finally, so the caller's stream can't
     * be used again afterwards.
     */
    private void copyAssets(InputStream inputStream, String rootDir, String dest, String fileName) throws IOException {
        FileOutputStream outputStream = null;
        try {
            File libDir = new File(rootDir, dest);
            if (!libDir.exists()) {
                libDir.mkdirs();
            }

            File soFile = new File(libDir, fileName);

            if (soFile.exists()) {
                // An existing file is deleted and rewritten from the start.
                soFile.delete();
            }

            outputStream = new FileOutputStream(soFile);
            int len = -1;
            byte[] buff = new byte[1024 * 1024];
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
        } finally {
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * Same copy loop as copyAssets, but the target folder always comes from getLibDir, so each .so
     * lands flat in one folder whatever its path in the zip.
     */
    private void copyLib(Context context, InputStream inputStream, String fileName) throws IOException {
        FileOutputStream outputStream = null;
        try {
            String localPath = getLibDir(context);
            File libDir = new File(localPath);
            if (!libDir.exists()) {
                libDir.mkdirs();
            }

            File soFile = new File(libDir, fileName);

            if (soFile.exists()) {
                // Same rule as copyAssets: an existing .so is deleted and written again.
                soFile.delete();
            }

            outputStream = new FileOutputStream(soFile);
            int len = -1;
            byte[] buff = new byte[1024 * 1024];
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
        } finally {
            close(inputStream);
            close(outputStream);
        }
    }

    private int decompressFormZip(Context context, File srcFile, String md5Str, boolean isEnough) {
        // A flag already set for this md5 returns success before the file is looked at, so a
        // deleted source zip is not an error once it has been unpacked.
        if (SharedPrefs.getBoolean(md5Str)) {
            LogUtil.d(TAG, "Decompression completed");
            return TAKE_SUCCESS;
        }
        //解决文件不存在，但是下载任务在启动解压的情况
        if (!srcFile.exists()) {
            LogUtil.d(TAG, "Target file no exists");
            EventTrack.event("convert_fail", EventBuilder.createDownloadFail(10013, "The primary resource does not exist"));
            return TAKE_FAIL;
        }

        //需要的空间大小
        double srcFileSize = srcFile.length();
        // The space asked for is 1.3 times the zip size; for a 100 MB zip that is 130 MB, cast
        // down to a long.
        long SPACE_SAFE_SIZE = (long) (srcFileSize * 1.3);

        // A true result is handled as too little space and ends the call with NOT_ENOUGH_SPACE,
        // before the zip is opened.
        if (checkStorageSpace(isEnough, SPACE_SAFE_SIZE)) {
            LogUtil.d(TAG, "Decompress the resources and pre judge that the space is insufficient");
            return NOT_ENOUGH_SPACE;
        }

        try (ZipFile zipFile = new ZipFile(srcFile)) {
            String abi = null;

            // 处理压缩资源里面的ABI，选出适配当前平台的ABI路径
            HashSet<String> abiSet = new HashSet<String>();
            Enumeration<? extends ZipEntry> libEntries = zipFile.entries();
            //遍历1：查找lib目录下的abi名字，如果没有找到对应的手机Abi，就解压资源的第一个Abi
            while (libEntries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) libEntries.nextElement();
                if (TextUtils.isEmpty(zipEntry.getName())) {
                    continue;
                }
                // The ABI is the text between the first and last '/'; for
                // "lib/arm64-v8a/libfoo.so" the first slash is at 3 and the last at 13, giving
                // "arm64-v8a". A name with one slash, such as "lib/x.so", is skipped because both
                // indexes are equal.
                if (zipEntry.getName().startsWith(LIB)) {
                    int libPathStart = zipEntry.getName().indexOf('/');
                    int libPathEnd = zipEntry.getName().lastIndexOf('/');
                    if (libPathStart != -1 && libPathEnd != -1 && libPathStart != libPathEnd) {
                        String tempAbi = zipEntry.getName().substring(libPathStart + 1, libPathEnd);
                        abiSet.add(tempAbi);
                    }
                }
            }
            // The device's own ABI is the default and is kept when the zip packs it or has no lib
            // entries.
            abi = PackageUtil.getAbi();
            if (abiSet.size() == 0) {
                LogUtil.d(TAG, "No Lib");
            } else if (!abiSet.contains(abi)) {
                // If the device ABI is not packed, the first packed ABI the device supports is
                // used in the device's order of preference; otherwise any packed ABI is taken.
                abi = abiSet.iterator().next();
                // SUPPORTED_ABIS is ordered by the device's preference, so the first packed match
                // wins. If none match, the value taken from the HashSet is kept, and that choice
                // doesn't follow entry order.
                for (String supportedAbi : Build.SUPPORTED_ABIS) {
                    if (abiSet.contains(supportedAbi)) {
                        abi = supportedAbi;
                        break;
                    }
                }
            }
            LogUtil.d(TAG, "abi=" + abi);
            // 迭代解压缩文件并复制到指定文件夹
            boolean existsAssetsApk = false;
            //遍历2：解压相应的Abi以及Asset
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
                LogUtil.d(TAG, "zipEntry=" + zipEntry.getName());
                if (TextUtils.isEmpty(zipEntry.getName())) {
                    continue;
                }
                // 处理assets下所有apk文件
                if (zipEntry.getName().contains(ASSETS_DIR) && zipEntry.getName().endsWith(ASSETS_SUFFIX)) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    copyAssets(inputStream, getAssetsDir(context), "", ASSETS_APK);
                    existsAssetsApk = true;
                    // 只处理指定abi路径下的so文件
                } else if (zipEntry.getName().contains("/" + abi + "/") && zipEntry.getName().endsWith(SO_SUFFIX)) {
                    String soName = StringUtils.getName(zipEntry.getName());
                    // A .so with no usable name stops the whole unpack with TAKE_FAIL, and any
                    // files already copied stay on disk.
                    if (TextUtils.isEmpty(soName)) {
                        LogUtil.d(TAG, "Lost so name, Fatal error, which will cause decompression failure");
                        EventTrack.event("convert_fail", EventBuilder.createDownloadFail(10012, "Unable to obtain the correct SO library name : " + zipEntry.getName()));
                        return TAKE_FAIL;
                    }

                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    copyLib(context, inputStream, soName);
                }

            }

            // Success needs at least one assets APK; .so files alone count as failure. The md5
            // flag is written and the zip deleted only on success.
            if (existsAssetsApk) {
                //释放标记
                SharedPrefs.putBoolean(md5Str, true);
                //删除主包资源
                srcFile.delete();
                return TAKE_SUCCESS;
            } else {
                EventTrack.event("convert_fail", EventBuilder.createDownloadFail(10010, "No Assets resource"));
                return TAKE_FAIL;
            }
        } catch (IOException e) {
            e.printStackTrace();
            //空间不足单独处理（IOException）
            checkStorageSpace(true, SPACE_SAFE_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            EventTrack.event("convert_fail", EventBuilder.createDownloadFail(10011, ThrowableUtils.throwable2String(e)));
        }
        return TAKE_FAIL;
    }

    /**
     * Replaces mMainTask with a bundle given through properties, or does nothing if resUrl or
     * resMd5 is empty or the current task already uses that URL. A resSize of 0 keeps the previous
     * mMainResSize. The md5 is saved under CP_RES_MD5 so that isLocalGameReady can find the bundle
     * without a version match.
     */
    private void ensureCustomize() {
        String url = YiKeProperties.getString("resUrl");
        String md5 = YiKeProperties.getString("resMd5");
        long size = YiKeProperties.getLong("resSize");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return;
        }
        if (mMainTask != null && TextUtils.equals(url, mMainTask.getFileUrl())) {
            return;
        }

        if (size != 0) {
            mMainResSize = size;
        }

        Downloader downloader;
        String saveName = MAIN_ASSET_BUNDLE;
        String path = new File(mContext.getFilesDir(), "micro").getAbsolutePath();
        // The md5 is passed in both of the last two arguments, and the task saves into files/micro
        // as MainAssetsBundle, the same place initDownloadInfo uses.
        downloader = mDownloaderManager.getOrCreateDownloader(url, path, saveName, md5, md5);
        downloader.openCheckMd5(true);
        Bundle extra = new Bundle();
        extra.putInt("operation_type", 1000);
        downloader.setExtend(extra);
        // Listeners are cleared before a new TaskListener is added, so a reused downloader reports
        // only to this instance.
        downloader.clearAllListener();
        downloader.addListener(new TaskListener(url, downloader.getPath(), md5, 1000));
        mMainTask = downloader;

        SharedPrefs.set(CP_RES_MD5, md5);
    }

    /**
     * With no override, a files dir of /data/data/pkg/files gives /data/data/pkg/yike/app_assets.
     */
    private String getAssetsDir(Context context) {
        if (!TextUtils.isEmpty(mAssetsPath)) {
            return mAssetsPath;
        }
        File appDir = context.getFilesDir();
        File parentDir = appDir.getParentFile();
        File assetsDir = new File(parentDir, YIKE_ASSETS);
        return assetsDir.getAbsolutePath();
    }

    private String getLibDir(Context context) {
        if (!TextUtils.isEmpty(mLibPath)) {
            return mLibPath;
        }
        File appDir = context.getFilesDir();
        File parentDir = appDir.getParentFile();
        File libDir = new File(parentDir, YIKE_LIB);
        return libDir.getAbsolutePath();
    }

    /**
     * Reads the GameApk cached under "game_res_list". The game is ready only when the main
     * bundle's md5 is flagged as unpacked and checkPatchRes also passes; a missing cache or null
     * context gives false.
     */
    public static boolean isLocalGameReady(Context ctx) {
        if (ctx == null) {
            return false;
        }

        Object obj = SupportDownloader.readObj(ctx, "game_res_list");
        if (obj != null) {
            GameApk data = (GameApk) obj;
            LogUtil.d(TAG, data.toString());
            if (checkMainRes(ctx, data)) {
                return SupportDownloader.checkPatchRes(ctx, data);
            }
        } else {
            LogUtil.d(TAG, "isLocalGameReady Read GameApk fail");
        }
        return false;
    }

    /**
     * Does nothing in task state 4. Otherwise it reports success or "Resource Exception" from a
     * fresh readiness check, not from the unpack result, and then calls release.
     */
    private void postNotice() {
        LogUtil.d(TAG, "postNotice");
        if (mCurrentTaskState == 4) {
            return;
        }
        if (isLocalGameReady(mContext)) {
            MicroListenerManager.getInstance().onPatchSuccess(YiKeConfig.getMicroType());
            EventTrack.event("convert_ready");
        } else {
            MicroListenerManager.getInstance().onPatchFailed(YiKeConfig.getMicroType(), "Resource Exception");
        }

        release();
    }

    public static void setAssetsPath(String assetsPath) {
        mAssetsPath = assetsPath;
    }

    public static void setLibPath(String libPath) {
        mLibPath = libPath;
    }

    @Override
    public NetworkObserver.StateChangeListener createStateChangeListener() {
        return new NetworkChangeListener();
    }

    @Override
    public Runnable getPrepareRunnable() {
        return mPrepareRunnable;
    }

    @Override
    public void initDownloadInfo(IDownloadData data, IDownloadStrategy strategy) {
        super.initDownloadInfo(data, strategy);
        if (mContext == null || mGameApk == null || mGameApk.getMainResList() == null) {
            return;
        }

        int versionCode = PackageUtil.getVersionCode(mContext);
        LogUtil.d(TAG, "initDownloadInfo() versionCode=" + versionCode);
        List<GameApk.MainRes> resList = mGameApk.getMainResList();
        for (GameApk.MainRes mainRes : resList) {
            if (versionCode == mainRes.getResVersionCode()) {
                mMainResSize = mainRes.getResSize();

                Downloader downloader;
                String url = mainRes.getResUrl();
                String md5 = mainRes.getResMd5();
                File localPath = new File(mContext.getFilesDir(), "micro");
                if (!localPath.exists()) {
                    localPath.mkdirs();
                }
                String path = localPath.getAbsolutePath();
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
                    downloader = mDownloaderManager.getOrCreateDownloader(url, path, MAIN_ASSET_BUNDLE, md5, md5);
                    downloader.openCheckMd5(true);
                    Bundle extra = new Bundle();
                    extra.putInt("operation_type", 1000);
                    downloader.setExtend(extra);
                    downloader.clearAllListener();
                    downloader.addListener(new TaskListener(url, downloader.getPath(), md5, 1000));
                    mMainTask = downloader;
                    mCurrentTaskState = 0;

                    MicroListenerManager.getInstance().onDownloadAction(0, null);
                    LogUtil.d(TAG, "initDownloadInfo() Ready");
                }
                return;
            }
        }
    }

    @Override
    public void onMainResComplete(String path, String md5, boolean isEnough, boolean isPatchReady) {
        // All work runs on the disk IO executor. mMainResComplete turns back to false only at the
        // end of the normal path, so after any early return later calls are ignored until
        // something else resets it.
        AppExecutors.diskIO().execute(() -> {
            if (mMainResComplete.get()) {
                LogUtil.d(TAG, "onMainResComplete() The Running");
                return;
            }

            mMainResComplete.set(true);
            if (mContext == null) {
                return;
            }

            LogUtil.d(TAG, "Start decompressing");
            // If the bundle was unpacked earlier and the patches pass, success is reported and
            // nothing is unpacked again.
            if (isLocalGameReady(mContext)) {
                MicroListenerManager.getInstance().onPatchSuccess(YiKeConfig.getMicroType());
                release();
                return;
            }

            String msg = null;
            if (!isPatchReady) {
                // onPatchTask runs on this same thread before the unpack; when it sets
                // mAtomFailNotice, this run stops without unpacking.
                onPatchTask();

                if (mAtomFailNotice.get()) {
                    LogUtil.d(TAG, "An error occurred in the patch");
                    return;
                }

                reportSuccess();
                MicroListenerManager.getInstance().onDownloadAction(7, msg);
            }

            //再次对线程的中断校验
            if (mPatchThread != null && mPatchThread.isInterrupted()) {
                LogUtil.d(TAG, "Patch Thread isInterrupted");
                return;
            }

            MicroListenerManager.getInstance().onDownloadSuccess(YiKeConfig.getMicroType(), msg);
            MicroListenerManager.getInstance().onApplyPatchStart(YiKeConfig.getMicroType());
            File srcFile = new File(path);
            int result = decompressFormZip(mContext, srcFile, md5, isEnough);
            // NOT_ENOUGH_SPACE posts no notice and leaves the task as it is, with no release call.
            if (result == TAKE_SUCCESS || result == TAKE_FAIL) {
                postNotice();
            }
            LogUtil.d(TAG, "End decompressing");
            mMainResComplete.set(false);
        });

    }

    @Override
    public void onPopupDownload() {
        realResume();
    }

    /**
     * Turns network changes into resume or pause calls, only while isDownloadRange() is true.
     */
    public class NetworkChangeListener implements NetworkObserver.StateChangeListener {

        @Override
        public void onConnectChange(int netType) {
            LogUtil.d(TAG, "NetworkObserver: netType=" + netType);
            // Network type 2 is mobile; type 0 means no connection and changes nothing beyond the
            // mobile flag.
            mDownloadEstimator.setIsMobileNetNow(netType == 2);
            if (netType != 0) {
                if (isDownloadRange()) {
                    // On a real connection inside the download range, the estimator decides:
                    // allowed restarts speed tuning and resumes, otherwise the download is paused,
                    // for example on mobile data when that is not allowed.
                    if (mDownloadEstimator.isAllowedToDownload()) {
                        LogUtil.d(TAG, "NetworkObserver: START");
                        if (mSpeedAdjuster != null) {
                            mSpeedAdjuster.startAdjustSpeed(getStrategy());
                        }
                        realResume();
                    } else {
                        LogUtil.d(TAG, "NetworkObserver: PAUSE");
                        realPause();
                    }
                }
            }
        }
    }

}

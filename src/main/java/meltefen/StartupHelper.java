package meltefen;

import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FileAppender;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.JsonModel;

/**
 * The SDK's helpers, set up in SdkInitTask's order: the log first (logs kept until then are
 * flushed into it), then the JSON parser's debug switch, and late, once the link and login are
 * under way, the image loader the screens load pictures through. reset ends the log files and
 * the phone receivers when the SDK is destroyed.
 */
public final class StartupHelper {
    private static final String TAG = "StartupHelper";

    public static void init() {
        // The day's log file sits in the SDK's log folder; the upload zips it to LOG_ZIP_PATH.
        LogFileResolver resolver = new LogFileResolver.Builder()
                .setLogDirPath(CcDirectory.logDir)
                .setLogZipFilePath(LogArchivePaths.LOG_ZIP_PATH)
                .setOnZipFileSizeExceedListener(new LogFileSizeListener())
                .build();
        FileAppender fileAppender = new FileAppender.Builder().setLogFileResolver(resolver).build();
        CLog.setLogger(new Logger.Builder().addAppender(new CCAppender.Builder()
                .setLog2Console(true).setFileAppender(fileAppender).build()).build());
    }

    public static void initSecond() {
        JsonModel.init(UrlPaths.betaMode);
    }

    public static void initLate() {
        ImageLoaderUtils.initImageLoader(TAG);
    }

    public static void reset() {
        NetworkReceivers.getInstance().unregister();
        CLog.release(true);
    }
}

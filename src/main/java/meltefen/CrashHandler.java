/*
 * Uncaught-exception handler that saves crash time and screen-capture status, logs the throwable,
 * then passes it on to whichever handler was the default when this object was built.
 */
package meltefen;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.tencent.mmkv.MMKV;

import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler instance;

    public CrashHandler() {
        // The captured handler is the default at construction; if this object were already the
        // default, it would end up calling itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        instance = this;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The persistence steps need an application context; without one, only logging and
        // chaining run.
        if (AppContextHolder.getContext() != null) {
            Date date = new Date();
            String date2Str = CrashReporter.dateFormat.format(date);
            AppConfig.setCrashTime(date2Str);
            AppConfig.setCrashLogFlag(true);
            AppContextHolder.getContext();
            boolean isRecording = ScreenCaptureManager.INSTANCE.recording;
            // Stores LAST_EXIT as false, the crash time in milliseconds and whether screen capture
            // was recording, written with commit.
            MMKV.mmkvWithID("APP_STATUS").edit()
                    .putBoolean("LAST_EXIT", false)
                    .putLong("LAST_EXIT_TIME", System.currentTimeMillis())
                    .putBoolean("LAST_STATUS", isRecording)
                    .commit();
            CrashReporter.reportCrash(AppContextHolder.getContext(), date2Str);
        }

        Log.e("AppException", "***sdk java层崩溃本地捕捉***", e, true);
        Log.e("ERROR", e, true);

        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(t, e);
        }
        // Logs are flushed last, after the chained handler returns.
        CLog.flush(true);
    }
}

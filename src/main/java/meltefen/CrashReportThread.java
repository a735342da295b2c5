/*
 * Thread that calls CrashReporter.reportCrash with the stored context, the fixed tag
 * client_crash_1 and the file list, so the report runs off the thread that starts it.
 */
package meltefen;

import android.content.Context;

import java.util.List;

public final class CrashReportThread extends Thread {
    public final Context context;
    public final List files;

    public CrashReportThread(Context context, List files) {
        this.context = context;
        this.files = files;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        CrashReporter.reportCrash(this.context, "client_crash_1", this.files);
    }
}

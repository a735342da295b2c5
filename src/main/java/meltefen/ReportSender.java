/*
 * Callback for a report request. A successful reply is ignored; a failure is logged, and
 * CrashReporter.handleReportFailure is called with the stored context.
 */
package meltefen;

import android.content.Context;

import com.netease.cc.common.log.Log;

public final class ReportSender extends StringResponseConverter {
    public final Context context;

    public ReportSender(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object obj, int i) {
        String str = (String) obj;
    }

    @Override
    public void onFailure(Exception exc, int i) {
        Log.e("ReportUtil", "sendReport onError", exc, false);
        CrashReporter.handleReportFailure(this.context);
    }
}

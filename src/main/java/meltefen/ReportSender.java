/*
 * Callback for the report request: a successful reply is cast to text and left unused, while a
 * failure is logged and passed to CrashReporter.handleReportFailure with the stored context.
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
    public void onSuccess(Object response, int code) {
        String str = (String) response;
    }

    @Override
    public void onFailure(Exception exc, int code) {
        Log.e("ReportUtil", "sendReport onError", exc, false);
        CrashReporter.handleReportFailure(this.context);
    }
}

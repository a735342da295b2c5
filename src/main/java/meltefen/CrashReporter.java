/*
 * Turns each statistics or crash report into one info line in the SDK log. Every named report
 * method passes its own name as the event to record. record joins the fields after that name with
 * '|' and writes the line under TAG. The calls share no state beyond the two constants, so they
 * can be made in any order.
 */
package meltefen;

import android.content.Context;

import com.netease.cc.common.log.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The SDK's statistics and crash points: each report is one line in the SDK's log file, which
 * the log upload sends on. A Context among the fields only says where it came from and is left
 * out of the line.
 */
public class CrashReporter {

    public static final String TAG = "CrashReporter";

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Builds the line by appending each field's string form. For example, record("report", "a", 3,
     * null) logs "report|a|3|null", because StringBuilder.append writes "null" for a null field.
     */
    public static void record(String event, Object... fields) {
        StringBuilder line = new StringBuilder(event);
        // A caller passing an explicit null array, rather than no arguments, lands here, and the
        // line is then just the event name.
        if (fields != null) {
            for (Object field : fields) {
                // Any Context field is skipped without leaving an empty slot, so record("x",
                // context, 5) logs "x|5" and not "x||5".
                if (!(field instanceof Context)) {
                    line.append('|').append(field);
                }
            }
        }
        Log.i(TAG, line.toString(), true);
    }

    /**
     * Every method from here down only prefixes its fields with its own name. For example,
     * reportTcpTimeout(1) logs "reportTcpTimeout|1", so log lines can be searched by method name.
     */
    public static void handleReportFailure(Object... fields) {
        record("handleReportFailure", fields);
    }

    public static void recordEvent(Object... fields) {
        record("recordEvent", fields);
    }

    public static void recordLogin(Object... fields) {
        record("recordLogin", fields);
    }

    public static void report(Object... fields) {
        record("report", fields);
    }

    public static void reportCrash(Object... fields) {
        record("reportCrash", fields);
    }

    public static void reportError(Object... fields) {
        record("reportError", fields);
    }

    public static void reportEvent(Object... fields) {
        record("reportEvent", fields);
    }

    public static void reportEvents(Object... fields) {
        record("reportEvents", fields);
    }

    public static void reportFastDisconnect(Object... fields) {
        record("reportFastDisconnect", fields);
    }

    public static void reportHttpError(Object... fields) {
        record("reportHttpError", fields);
    }

    public static void reportLogZipSizeExceeded(Object... fields) {
        record("reportLogZipSizeExceeded", fields);
    }

    public static void reportLogin(Object... fields) {
        record("reportLogin", fields);
    }

    public static void reportLoginError(Object... fields) {
        record("reportLoginError", fields);
    }

    public static void reportLoginFail(Object... fields) {
        record("reportLoginFail", fields);
    }

    public static void reportLoginStart(Object... fields) {
        record("reportLoginStart", fields);
    }

    public static void reportNetworkTestReconnect(Object... fields) {
        record("reportNetworkTestReconnect", fields);
    }

    public static void reportNetworkTestStart(Object... fields) {
        record("reportNetworkTestStart", fields);
    }

    public static void reportOpenLiveFail(Object... fields) {
        record("reportOpenLiveFail", fields);
    }

    public static void reportOpenLiveFailure(Object... fields) {
        record("reportOpenLiveFailure", fields);
    }

    public static void reportTcpConnectBegan(Object... fields) {
        record("reportTcpConnectBegan", fields);
    }

    public static void reportTcpConnectFailed(Object... fields) {
        record("reportTcpConnectFailed", fields);
    }

    public static void reportTcpConnected(Object... fields) {
        record("reportTcpConnected", fields);
    }

    public static void reportTcpDisconnect(Object... fields) {
        record("reportTcpDisconnect", fields);
    }

    public static void reportTcpError(Object... fields) {
        record("reportTcpError", fields);
    }

    public static void reportTcpTestResult(Object... fields) {
        record("reportTcpTestResult", fields);
    }

    public static void reportTcpTimeout(Object... fields) {
        record("reportTcpTimeout", fields);
    }

    public static void uploadCrashLog(Object... fields) {
        record("uploadCrashLog", fields);
    }
}

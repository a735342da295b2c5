package com.telderex.micro.hotsdk.reporter;

/**
 * Hands the steps of a Tinker patch to the one reporter the micro SDK sets: the patch service has
 * started applying a patch, and the patch succeeded or failed.
 */
public class YiKeTinkerReport {

    public static final int KEY_APPLY_START = 2;
    public static final int KEY_APPLIED_SUCCESS = 500;
    public static final int KEY_APPLIED_FAIL = 501;

    public interface Reporter {
        void onReport(int code);

        void onReport(String message);
    }

    private static Reporter reporter;

    public static void setReporter(Reporter newReporter) {
        reporter = newReporter;
    }

    public static void onApplyStart() {
        report(KEY_APPLY_START);
    }

    public static void onApplied(boolean success) {
        report(success ? KEY_APPLIED_SUCCESS : KEY_APPLIED_FAIL);
    }

    private static void report(int code) {
        if (reporter != null) {
            reporter.onReport(code);
        }
    }
}

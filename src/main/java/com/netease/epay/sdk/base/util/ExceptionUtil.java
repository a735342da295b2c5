package com.netease.epay.sdk.base.util;

/**
 * Where the SDK's caught exceptions go: the log, and an error tag for the crash report.
 */
public class ExceptionUtil {

    public static void handleException(Throwable e, String tag) {
        LogUtil.e("exception %s: %s", tag, e);
        uploadSentry(tag);
    }

    public static void printException(Throwable e, String tag) {
        LogUtil.e("exception %s: %s", tag, e);
    }

    /** Records the error tag; the report itself is sent by SentryUploadUtil where it is built in. */
    public static void uploadSentry(String tag) {
        LogUtil.w("sentry %s", tag);
    }
}

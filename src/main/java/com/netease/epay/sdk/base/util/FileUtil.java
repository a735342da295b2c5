package com.netease.epay.sdk.base.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * File helpers of the SDK.
 */
public class FileUtil {
    /** Closes quietly; null is fine. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            ExceptionUtil.printException(e, null);
        }
    }
}

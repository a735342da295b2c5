/*
 * Discards every log message and exception, since both methods have empty bodies.
 */
package com.netease.mpay.widget.webview.js;

public class DebugLog {

    // 空实现，不输出日志
    public static final void logMessage(String message) {
    }

    public static void logException(Throwable e) {
    }
}

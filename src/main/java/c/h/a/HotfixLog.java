package c.h.a;

/**
 * Logger of the hot-fix library: lines go to the callback the app sets.
 */
public final class HotfixLog {

    private static volatile LogCallback callback;

    private HotfixLog() {
    }

    public static void setLogCallback(LogCallback logCallback) {
        callback = logCallback;
    }

    public static void e(String msg) {
        log(HotfixLogLevel.ERROR, msg);
    }

    public static void i(String msg) {
        log(HotfixLogLevel.INFO, msg);
    }

    private static void log(HotfixLogLevel level, String msg) {
        LogCallback cb = callback;
        if (cb != null) {
            cb.onLog(level, msg);
        }
    }

    /**
     * Receives the library's log lines.
     */
    public interface LogCallback {
        void onLog(HotfixLogLevel logLevel, String msg);
    }
}

package c.h.a;

/**
 * Logger of the hot-fix library: lines go to the callback the app sets.
 */
public final class e_2 {

    private static volatile a_2 callback;

    private e_2() {
    }

    public static void k(a_2 logCallback) {
        callback = logCallback;
    }

    public static void c(String msg) {
        log(f_2.ERROR, msg);
    }

    public static void e(String msg) {
        log(f_2.INFO, msg);
    }

    private static void log(f_2 level, String msg) {
        a_2 cb = callback;
        if (cb != null) {
            cb.a(level, msg);
        }
    }

    /**
     * Receives the library's log lines.
     */
    public interface a_2 {
        void a(f_2 logLevel, String msg);
    }
}

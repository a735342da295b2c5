package c.h.a;

import android.content.Context;

/**
 * Hot-fix manager: hands patch status events (load and apply results) to the app's callback.
 */
public final class b_2 {

    public static final int STATUS_PATCH_LOADED = 1;
    public static final int STATUS_PATCH_RESULT = 2;

    private static final b_2 INSTANCE = new b_2();
    private volatile a_2 statusCallback;

    public static b_2 c() {
        return INSTANCE;
    }

    public void f(a_2 callback) {
        statusCallback = callback;
    }

    public void status(int code, String extra) {
        a_2 cb = statusCallback;
        if (cb != null) {
            cb.a(code, extra);
        }
    }

    /**
     * A patch process finished: its result becomes a status event.
     */
    public void d(com.tencent.tinker.lib.service.PatchResult result, Context context) {
        status(STATUS_PATCH_RESULT, result.toString());
    }
}

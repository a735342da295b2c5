package c.h.a;

import android.content.Context;

/**
 * Hot-fix manager: hands patch status events (load and apply results) to the app's callback.
 */
public final class HotfixManager {

    public static final int STATUS_PATCH_LOADED = 1;
    public static final int STATUS_PATCH_RESULT = 2;

    private static final HotfixManager INSTANCE = new HotfixManager();
    private volatile HotfixStatusCallback statusCallback;

    public static HotfixManager getInstance() {
        return INSTANCE;
    }

    public void setStatusCallback(HotfixStatusCallback callback) {
        statusCallback = callback;
    }

    public void status(int code, String extra) {
        HotfixStatusCallback cb = statusCallback;
        if (cb != null) {
            cb.onStatus(code, extra);
        }
    }

    /**
     * A patch process finished: its result becomes a status event.
     */
    public void onPatchResult(com.tencent.tinker.lib.service.PatchResult result, Context context) {
        status(STATUS_PATCH_RESULT, result.toString());
    }
}

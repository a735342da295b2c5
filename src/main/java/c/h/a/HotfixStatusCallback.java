package c.h.a;

/**
 * Receives the hot-fix library's status events: a code and its detail.
 */
public interface HotfixStatusCallback {
    void onStatus(int code, String extra);
}

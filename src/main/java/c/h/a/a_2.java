package c.h.a;

/**
 * Receives the hot-fix library's status events: a code and its detail.
 */
public interface a_2 {
    void a(int code, String extra);
}

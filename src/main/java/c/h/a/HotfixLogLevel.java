package c.h.a;

/**
 * Log levels of the hot-fix library.
 */
public enum HotfixLogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}

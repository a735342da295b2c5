package c.h.a;

/**
 * Log levels of the hot-fix library.
 */
public enum f_2 {
    DEBUG,
    INFO,
    WARN,
    ERROR
}

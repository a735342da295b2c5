package app.diagnostics;

/**
 * 异常信息
 */
public class ErrorInfo {
    public String type;
    public String code;

    public String title;

    public String message;

    /** What the developer can do about it. */
    public String suggestion;

    @Override
    public String toString() {
        // Title "T", code "C1" and message "M" give "T[C1]，M", with a full-width comma.
        return String.format("%s[%s]，%s", title, code, message);
    }
}

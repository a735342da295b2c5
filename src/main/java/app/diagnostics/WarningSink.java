/*
 * Receives each health-check problem as an ErrorInfo and exposes a tag.
 */
package app.diagnostics;

public interface WarningSink {
    void report(ErrorInfo errorInfo);

    String getTag();
}

/*
 * Defines one environment check that passes any problem it finds to the given sink.
 */
package app.diagnostics;

public interface HealthCheck {
    void check(WarningSink warningSink);
}

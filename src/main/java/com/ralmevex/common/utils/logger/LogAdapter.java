/*
 * Pairs a loggability check by priority and tag with a log call.
 */
package com.ralmevex.common.utils.logger;

public interface LogAdapter {

  boolean isLoggable(int priority, String tag);

  void log(int priority, String tag, String message);
}

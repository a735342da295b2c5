/*
 * Single-method contract that AndroidLogAdapter forwards each logged message to.
 */
package com.ralmevex.common.utils.logger;

public interface FormatStrategy {

  void log(int priority, String tag, String message);
}

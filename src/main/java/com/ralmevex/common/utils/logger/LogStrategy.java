/*
 * Single-method output contract, which LogcatLogStrategy implements by writing to Logcat.
 */
package com.ralmevex.common.utils.logger;

public interface LogStrategy {

  void log(int priority, String tag, String message);
}

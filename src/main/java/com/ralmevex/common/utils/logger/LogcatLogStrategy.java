/*
 * Writes each message to Android's Logcat at the given priority, and uses NO_TAG when the tag is
 * null.
 */
package com.ralmevex.common.utils.logger;

import android.util.Log;

import com.telderex.log.Preconditions;

public class LogcatLogStrategy implements LogStrategy {

  static final String DEFAULT_TAG = "NO_TAG";

  @Override
  public void log(int priority, String tag, String message) {
    Preconditions.checkNotNull(message);
    Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
  }
}

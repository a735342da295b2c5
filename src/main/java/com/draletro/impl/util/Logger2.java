/*
 * Formats log lines as "[step] message(Class.java:line)" and writes them under the "LppSDK" tag
 * only while DexPaths.debugEnabled is true. The suffix names the frame found a fixed depth up the
 * current stack.
 */
package com.draletro.impl.util;

import android.util.Log;

import java.util.Formatter;

public final class Logger2 {
  public static void logDebug(String step, String message) {
    if (DexPaths.debugEnabled) {
      Log.d("LppSDK", formatMessage(step, message));
    }
  }

  public static void logError(String step, String message) {
    if (DexPaths.debugEnabled) {
      Log.e("LppSDK", formatMessage(step, message));
    }
  }

  public static String formatMessage(String step, String message) {
    String exceptionFileAndLine = "";
    try {
      // The depth is fixed, so callers of formatMessage directly and callers of logDebug or
      // logError sit one frame apart and report different frames.
      int stackIndex = 4;
      StackTraceElement stack = Thread.currentThread().getStackTrace()[stackIndex];
      String file = stack.getClassName();
      String[] cs = file.split("\\.");
      if (cs.length > 0) {
        file = cs[cs.length - 1];
      }
      // Inner and anonymous classes are reduced to their outer name: "a.b.Foo$1" becomes "Foo$1",
      // then "Foo".
      if (file.contains("$")) {
        file = file.split("\\$")[0];
      }
      Formatter fmt = new Formatter();
      try {
        fmt.format("(%s.java:%d)", file, stack.getLineNumber());
        exceptionFileAndLine = fmt.toString();
      } finally {
        fmt.close();
      }
    } catch (Exception ex) {
      // If the stack is too shallow or formatting fails, the suffix stays empty and the message is
      // still returned.
      ex.printStackTrace();
    }
    return "[" + step + "] " + message + exceptionFileAndLine;
  }
}

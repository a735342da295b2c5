/*
 * Contract for a logging front end with level methods taking format arguments, a raw log call with
 * priority, tag and throwable, JSON and XML entry points, and calls to add or clear log adapters.
 */
package com.ralmevex.common.utils.logger;

public interface Printer {

  Printer t(String tag);

  void d(String message, Object... args);

  void d(Object object);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void w(String message, Object... args);

  void i(String message, Object... args);

  void v(String message, Object... args);

  void wtf(String message, Object... args);

  /**
   * JSON字符串
   */
  void json(String json);

  /**
   * xml字符串
   */
  void xml(String xml);

  void log(int priority, String tag, String message, Throwable throwable);

  void clearLogAdapters();

  void addAdapter(LogAdapter adapter);
}

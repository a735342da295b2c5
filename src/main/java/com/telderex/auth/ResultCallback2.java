/*
 * Callback that reports a boolean status together with a JSON string payload.
 */
package com.telderex.auth;

public interface ResultCallback2 {

  /**
   * 返回操作结果
   */
  void onResult(boolean status, String json);
}

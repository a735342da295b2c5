/*
 * Mutable key/value pair passed as one message to MessageDispatcher.
 */
package com.telderex.auth;

public class MessageRequest {
  public String key;
  public String value;

  public MessageRequest(String key, String value) {
    this.key = key;
    this.value = value;
  }
}

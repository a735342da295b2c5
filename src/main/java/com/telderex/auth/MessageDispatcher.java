package com.telderex.auth;

/**
 * Receives each message that arrives over the bridge.
 */
public interface MessageDispatcher {

  void dispatch(MessageRequest request);
}

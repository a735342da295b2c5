package com.telderex.auth;

/**
 * Declares no methods; implementers share only the type.
 */
public interface MessageDispatcher {
}

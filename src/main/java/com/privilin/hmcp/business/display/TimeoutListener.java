package com.privilin.hmcp.business.display;

/**
 * Gets the data whose wait for an answer timed out.
 */
public interface TimeoutListener<T> {
    void onTimeout(T data);
}

/*
 * Callback receiving message id and payload; YiKeMessageListener implements it.
 */
package com.telderex.sdk;

public interface OnMessageListener {

    void onMessage(String mid, String payload);

}

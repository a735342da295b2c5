/*
 * Callback reporting whether a send succeeded, plus a result message.
 */
package com.telderex.sdk;

public interface SendListener {

    void onResult(boolean sendResult, String resultMsg);

}

/*
 * Single-method callback delivering an integer code with a text message.
 */
package com.telderex.sdk;

public interface InitCallback {

    void onResult(int code, String message);

}

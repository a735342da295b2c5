/*
 * Messenger contract: init with a listener, send messages returning a String, release.
 */
package com.telderex.sdk;

import android.content.Context;

public interface YiKeMessenger {

    void init(Context context, OnMessageListener listener);

    String sendMessage(String message, SendListener listener);

    void release();

}

/*
 * Mutable holder for a single YiKeMessenger reference.
 */
package com.telderex.messenger;

import com.telderex.sdk.YiKeMessenger;

public class MessengerHolder {
    public YiKeMessenger messenger;
}

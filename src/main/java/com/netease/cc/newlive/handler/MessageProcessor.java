/*
 * Contract for objects that process android.os.Message instances and can be released.
 */
package com.netease.cc.newlive.handler;

import android.os.Message;

public interface MessageProcessor {
    boolean handleMessage(Message msg);

    void release();
}

/*
 * Callback receiving a local broadcast's action and its extras.
 */
package com.telderex.micro.event;

import android.os.Bundle;

/**
 * 接收器接口
 *
 */
public interface EventReceiver {
    void onReceive(String event, Bundle bundle);
}

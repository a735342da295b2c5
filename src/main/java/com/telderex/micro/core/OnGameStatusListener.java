/*
 * Callback for game status codes and optional extras from MicroEventDispatcher.
 */
package com.telderex.micro.core;

import android.os.Bundle;

public interface OnGameStatusListener {

    void onStatus(int status, Bundle extras);

}

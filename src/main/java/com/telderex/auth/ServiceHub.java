/*
 * Wraps a BridgeManager built from the application context, which callers reach through the public
 * store field.
 */
package com.telderex.auth;

import android.content.Context;

import com.telderex.bridge.BridgeManager;

public class ServiceHub {

  public static volatile ServiceHub instance;

  public ServiceHub(Context context) {
    Context applicationContext = context.getApplicationContext();
    store = new BridgeManager(applicationContext);
  }

  public BridgeManager store;
}

/*
 * The first construction builds the shared ToastQueue around a CustomToast for that context. Later
 * constructions leave it as it is.
 */
package com.netease.ntunisdk.aas.wigdet.a;

import android.content.Context;

public final class ToastManager {
  public static ToastQueue instance;

  public ToastManager(final Context context) {
    super();
    if (ToastManager.instance == null) {
      ToastManager.instance = new ToastQueue(new CustomToast(context));
    }
  }
}

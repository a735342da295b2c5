/*
 * Toast subclass with a package-private constructor, so only this package creates instances.
 */
package com.netease.ntunisdk.aas.wigdet.a;

import android.content.Context;
import android.widget.Toast;

public class BaseToast extends Toast {
  BaseToast(final Context context) {
    super(context);
  }
}

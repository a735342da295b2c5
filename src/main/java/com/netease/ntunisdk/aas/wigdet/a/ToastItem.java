/*
 * Supplies a view and x/y offsets for ToastQueue. A zero offset centres the toast on that axis.
 */
package com.netease.ntunisdk.aas.wigdet.a;

import android.view.View;

public interface ToastItem {
  View getView();

  int getX();

  int getY();
}

package com.netease.mpay.widget.toast;

import android.view.View;

/**
 * One toast to show: its view and where (offsets from the gravity the offsets pick).
 */
public interface ToastItem {
    int getXOffset();

    int getYOffset();

    View getView();
}

package com.netease.epay.sdk.base.ui;

import android.view.View;

/**
 * The looked-up views of one list row.
 */
public class BaseHolder {
    public final View itemView;

    public BaseHolder(View itemView) {
        this.itemView = itemView;
    }
}

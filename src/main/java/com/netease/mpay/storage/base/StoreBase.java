package com.netease.mpay.storage.base;

import android.content.Context;

public class StoreBase {
    protected Context context;
    protected String storeKey;

    protected StoreBase(Context context, String storeKey) {
        this.storeKey = storeKey;
        this.context = context.getApplicationContext();
        if (null == this.context) {
            this.context = context;
        }
    }
}

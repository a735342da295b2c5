/*
 * Marks a screen's result with code 1008 and adds no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * Result code 1008; no extras.
 */
public class Code1008Result extends ActivityResultHandler {
    public Code1008Result() {
        super(1008);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
